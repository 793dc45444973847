package io.mpos.shared.accessories;

/**
 * How the caller's screen shows the fields of a secure card data entry.
 */
public class SecureFieldUiConfiguration {

    private int mStrokeColor;
    private int mStrokeWidth;
    private int mCornerRadius;
    private int mPaddingLeft;
    private int mPaddingRight;
    private int mPaddingTop;
    private int mPaddingBottom;

    /**
     * The field's border (color as ARGB, width and corner radius in pixels) and its padding in pixels.
     */
    public SecureFieldUiConfiguration(int strokeColor, int strokeWidth, int cornerRadius, int paddingLeft, int paddingRight, int paddingTop, int paddingBottom) {
        mStrokeColor = strokeColor;
        mStrokeWidth = strokeWidth;
        mCornerRadius = cornerRadius;
        mPaddingLeft = paddingLeft;
        mPaddingRight = paddingRight;
        mPaddingTop = paddingTop;
        mPaddingBottom = paddingBottom;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public int getStrokeWidth() {
        return mStrokeWidth;
    }

    public int getCornerRadius() {
        return mCornerRadius;
    }

    public int getPaddingLeft() {
        return mPaddingLeft;
    }

    public int getPaddingRight() {
        return mPaddingRight;
    }

    public int getPaddingTop() {
        return mPaddingTop;
    }

    public int getPaddingBottom() {
        return mPaddingBottom;
    }
}
