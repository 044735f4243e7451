/* Replacement for Mob SMSSDK's event handler (working replacement, with SMSSDK): callers override afterEvent. */
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
