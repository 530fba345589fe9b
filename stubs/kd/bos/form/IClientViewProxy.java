// Stand-in for the Kingdee Cosmic platform: the client side of a view; actions queued here go to the client when a view sends them.
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String actionName, Object param);
}
