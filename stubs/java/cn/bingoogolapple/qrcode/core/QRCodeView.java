// Stand-in for QRCodeView (cn.bingoogolapple.qrcode): the camera scanning view. The camera preview
// and live scanning are the device's part, so here it is a plain view that keeps its delegate.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    protected Delegate mDelegate;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
    }

    public void startSpotAndShowRect() {
    }

    public void startSpot() {
    }

    public void stopCamera() {
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }
}
