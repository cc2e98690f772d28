/*
 * Layout hooks BasePopup calls in its constructor: layout ID, then view setup.
 */
package app.popup;

public interface PopupLayoutSpec {
    /**
     * 布局资源ID
     */
    int getLayoutResId();

    /**
     * 当view创建完毕
     */
    void onViewCreated();


}
