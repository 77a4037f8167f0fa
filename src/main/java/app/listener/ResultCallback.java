package app.listener;

/**
 * 结果回调
 */
public abstract class ResultCallback {
    /**
     * 进度回调
     */
    public abstract void onProgress(int current, int total);

    /**
     * 完成回调
     */
    public void onComplete() {
    }

    /**
     * 错误回调
     *
     * @param e 异常
     */
    public void onError(Exception e) {
    }

    /**
     * 警告回调
     *
     * @param e 异常
     */
    public void onWarning(Exception e) {
    }
}
