package com.cynorio.ui.activity.broadcast.live.helper;

import android.app.Activity;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.ViewGroup;

import java.util.List;

/**
 * 相机预览的设置工具
 */
public class CameraUtils {

    /** 把GLSurfaceView从父布局移除再加回原位，让它重新建立绘制表面 */
    public static void resetGLSurfaceView(GLSurfaceView surfaceView) {
        if (!(surfaceView.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) surfaceView.getParent();
        int index = parent.indexOfChild(surfaceView);
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        parent.removeViewAt(index);
        parent.addView(surfaceView, index, params);
    }

    /** 按屏幕方向和相机安装角度设置预览的旋转(前置摄像头镜像) */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * 选一个预览尺寸：有相同尺寸就用它，否则用面积最接近的，设置到parameters里
     */
    public static void choosePreviewSize(Camera.Parameters parameters, int width, int height) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            parameters.setPreviewSize(width, height);
            return;
        }
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if (size.width == width && size.height == height) {
                best = size;
                break;
            }
            long diff = Math.abs((long) size.width * size.height - (long) width * height);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        parameters.setPreviewSize(best.width, best.height);
    }

    /**
     * 最接近 frameRate(帧/秒) 的预览帧率范围，单位为千分之一帧，如 {30000, 30000}
     */
    public static int[] closetFramerate(Camera.Parameters parameters, float frameRate) {
        int target = (int) (frameRate * 1000);
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        if (ranges == null || ranges.isEmpty()) {
            return new int[]{target, target};
        }
        int[] best = ranges.get(0);
        int bestDiff = Integer.MAX_VALUE;
        for (int[] range : ranges) {
            int diff = Math.abs(range[0] - target) + Math.abs(range[1] - target);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = range;
            }
        }
        return best;
    }
}
