/*
 * Holds the shared state of one image transform: the bitmap, the start, end and current
 * rectangles, the current scale and a state code. TransformImageView writes these values during
 * the animation and reads them on each draw. The compute methods derive a start scale that covers
 * the start rectangle, an end scale and centred rectangle that fit the target size, and a matrix
 * that scales the bitmap by the current scale and centres it in the current rectangle. SizeF is a
 * mutable float rectangle that can be written to and read from a Parcel.
 */
package com.cynorio.common.transformimageview;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

public class Transformer {
    /** 当前比例 */
    private float currScale;

    /** 初始矩阵范围 */
    private SizeF startSizeF;
    /** 结束矩阵范围 */
    private SizeF endSizeF;
    /** 当前矩阵范围 */
    private SizeF currSizeF;

    /** 图片资源 */
    private Bitmap mBitmap;

    /**
     * 0 means idle; TransformImageView uses 1 for in and 2 for out.
     */
    private int mState = 0;

    /**
     * region 计算动态图的开始和结束时的缩放值
     * 以及不同状态来计算矩阵值
     */
    /**
     * 计算动态图开始时的缩放大小
     */
    public float computeStartScale() {
        if (startSizeF == null || mBitmap == null) {
            return 0;
        }
        // Using max makes the bitmap cover the start rectangle. Example: a 1000×500 bitmap and a
        // 200×200 rectangle give max(0.2, 0.4)=0.4, so the bitmap is drawn 400×200 and clipped to
        // 200×200.
        return Math.max(startSizeF.width / (mBitmap.getWidth() * 1.0f),
                startSizeF.height / (mBitmap.getHeight() * 1.0f));
    }

    /**
     * 计算动态图结束时的缩放大小
     */
    public float computeEndScale(int toWidth, int toHeight) {
        if (mBitmap == null) {
            return 0;
        }
        // Using min makes the whole bitmap fit; multiplying by 1.0f forces float division.
        return Math.min(toWidth / (mBitmap.getWidth() * 1.0f), toHeight / (mBitmap.getHeight() * 1.0f));
    }

    /**
     * 计算动态图的范围结束时的大小
     */
    public SizeF computeEndSizeF(int toWidth, int toHeight) {
        if (mBitmap == null) {
            return null;
        }
        float endScale = computeEndScale(toWidth, toHeight);
        float width = mBitmap.getWidth() * endScale;
        float height = mBitmap.getHeight() * endScale;
        // Half the unused space on each axis centres the rectangle in the target.
        return new SizeF((toWidth - width) / 2, (toHeight - height) / 2, width, height);
    }

    /**
     * 计算动态图的变换矩阵
     */
    public void computeMatrix(Matrix matrix) {
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        // 缩放操作
        matrix.setScale(currScale, currScale);
        matrix.postTranslate(
                -(currScale * mBitmap.getWidth() - currSizeF.width) / 2,
                -(currScale * mBitmap.getHeight() - currSizeF.height) / 2);
    }
    // endregion

    /**
     * region get and set
     * 图片资源
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    public Transformer setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        return this;
    }

    /**
     * 当前缩放比例
     */
    public float getCurrScale() {
        return currScale;
    }

    public Transformer setCurrScale(float currScale) {
        this.currScale = currScale;
        return this;
    }

    /**
     * 开始的宽高范围
     */
    public SizeF getStartSizeF() {
        return startSizeF;
    }

    public Transformer setStartSizeF(SizeF startSizeF) {
        this.startSizeF = startSizeF;
        return this;
    }

    /**
     * 结束的宽高范围
     */
    public SizeF getEndSizeF() {
        return endSizeF;
    }

    public Transformer setEndSizeF(SizeF endSizeF) {
        this.endSizeF = endSizeF;
        return this;
    }

    /**
     * 当前的宽高范围
     */
    public SizeF getCurrSizeF() {
        return currSizeF;
    }

    public Transformer setCurrSizeF(SizeF currSizeF) {
        this.currSizeF = currSizeF;
        return this;
    }
    // endregion

    public float getStartLeft() {
        // Returns 0 when no start rectangle is set.
        if (startSizeF != null) {
            return startSizeF.left;
        }
        return 0;
    }
    public float getEndLeft() {
        // Returns 0 when no end rectangle is set.
        if (endSizeF != null) {
            return endSizeF.left;
        }
        return 0;
    }

    public void setState(int state) {
        mState = state;
    }
    public int getState() {
        return mState;
    }
    public void resetState() {
        // Returns to idle, which makes TransformImageView draw normally.
        mState = 0;
    }

    /**
     * region 大小和位置区域对象
     */
    public static class SizeF implements Parcelable {
        float left;
        float top;
        float width;
        float height;

        public SizeF() {
        }

        public SizeF(float left, float top, float width, float height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }

        /**
         * Copies the four fields, so changes to the copy do not affect the source.
         */
        public SizeF(SizeF sf) {
            this.left = sf.left;
            this.top = sf.top;
            this.width = sf.width;
            this.height = sf.height;
        }

        public SizeF setLeft(float left) {
            this.left = left;
            return this;
        }

        public SizeF setTop(float top) {
            this.top = top;
            return this;
        }

        public SizeF setWidth(float width) {
            this.width = width;
            return this;
        }

        public SizeF setHeight(float height) {
            this.height = height;
            return this;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in the Parcel constructor.
            dest.writeFloat(this.left);
            dest.writeFloat(this.top);
            dest.writeFloat(this.width);
            dest.writeFloat(this.height);
        }

        protected SizeF(Parcel in) {
            this.left = in.readFloat();
            this.top = in.readFloat();
            this.width = in.readFloat();
            this.height = in.readFloat();
        }

        /**
         * Lets Parcel rebuild single rectangles and arrays of them.
         */
        public static final Creator<SizeF> CREATOR = new Creator<SizeF>() {
            @Override
            public SizeF createFromParcel(Parcel source) {
                return new SizeF(source);
            }

            @Override
            public SizeF[] newArray(int size) {
                return new SizeF[size];
            }
        };
    }
    // endregion
}
