/*
 * Callback that receives a single int status.
 */
package LansaLin;

public interface ChatUpdate {
    public void onUpdate(int status);
}
