package cn.obranor.app.inter;

/**
 * 网络请求回调
 */
public interface HttpCallbackListener {

    /**
     * 成功回调
     * @param response 返回数据
     */
    void onFinish(String response);

    /**
     * 失败回调
     * @param e 错误信息
     */
    void onError(Exception e);
}
