package utils;

import admin.Admin;

import android.content.Context;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import me.melsaro.R;

/**
 * This class represents the options and configuration of the universal image loader which loads the images with and without internet, not only that but, this class
 * can load images from drawable, file or uri.
 *
 */
public class ImageConfig {
	
	/**
	 * Admin.isAdmin is read once, when this class loads, so a later change to it does not switch
	 * the placeholder image.
	 */
	public static DisplayImageOptions imgDisplayOptions = new DisplayImageOptions.Builder()
	.showImageOnFail(Admin.isAdmin ? R.drawable.adminreg : R.drawable.unknown_profile_picture)
	.showImageForEmptyUri(Admin.isAdmin ? R.drawable.adminreg : R.drawable.unknown_profile_picture)
	.cacheInMemory(true).build();

	ImageLoaderConfiguration config;
	ImageLoader imageLoader;

	/**
	 * Constructs the condition and options for imageloading capabilities
	 * @param context
	 */
	public ImageConfig(Context context) {
		StorageUtils.getCacheDirectory(context);
		// The memory cache is capped at 20 * 1024 * 1024 = 20,971,520 bytes. Priority
		// NORM_PRIORITY - 2 is 3. LIFO order loads the most recently requested images first.
		config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(20 * 1024 * 1024) // 20 Mb
				.memoryCache(new LruMemoryCache(20 * 1024 * 1024))
				.defaultDisplayImageOptions(imgDisplayOptions)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		imageLoader = ImageLoader.getInstance();
		// This configures the shared ImageLoader singleton, so it affects every caller of
		// ImageLoader.getInstance().
		imageLoader.init(getConfig());
	}

	/**
	 * Gets the image loading object.
	 * @return The image loader.
	 */
	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * Sets a new image loader if needed.
	 * @param imageLoader
	 */
	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	/**
	 * Gets the image loading configurations.
	 * @return The configurations of the image loading scheme.
	 */
	public ImageLoaderConfiguration getConfig() {
		return config;
	}

}
