/*
 * Draws a wheel image chosen by game level and turns it through one shared Matrix. The constructor
 * renders the image once into a square bitmap. rodaARoda and dragWheel rebuild the matrix from the
 * accumulated degrees: first a rotation about the bitmap centre, then the horizontal offset.
 * onDraw paints with that matrix and requests another frame every time.
 */
package br.com.belvizo.discover.oxford.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.helpers.QuestionManager;

public class CustomWheelView extends View {

    /**
     * Horizontal shift that centres the bitmap in the canvas; zero means it has not been computed
     * yet.
     */
    private float offSet;
    private int wheelSpeed;
    /**
     * Accumulated rotation angle, kept across calls and never wrapped to 0–360.
     */
    public float degrees;

    private int wheelLevel;

    private Matrix mMatrix;
    private Bitmap rouletteBitmap;
    private Paint mPaint;

    public CustomWheelView(Context context, int wheelLevel) {
        super(context);
        this.wheelLevel = wheelLevel;
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Center the wheel horizontally on the first draw
        if(offSet == 0f){
            // Integer division happens before the negation, e.g. bitmap 600 and canvas 400 give
            // -(200/2) = -100.
            offSet = -(rouletteBitmap.getWidth() - canvas.getWidth())/2;
            mMatrix.postTranslate(offSet, 0f);
        }

        canvas.drawBitmap(rouletteBitmap,mMatrix, mPaint);

        // Requesting another frame keeps the view redrawing, so matrix changes appear without any
        // further call.
        invalidate();
    }

    private void init(Context context) {
        // Both sides use the same dimension, so the bitmap is square and truncated to whole
        // pixels.
        int w = (int) context.getResources().getDimension(R.dimen.wheel_size);
        int h = (int) context.getResources().getDimension(R.dimen.wheel_size);
        Drawable wheel = null;

        switch (wheelLevel){
            case QuestionManager.GAME_LEVEL_EASY:
                wheel = context.getDrawable(R.drawable.wheel_easy);
                break;
            case QuestionManager.GAME_LEVEL_MODERATE:
                wheel = context.getDrawable(R.drawable.wheel_moderate);
                break;
            case QuestionManager.GAME_LEVEL_CHALLENGING:
                wheel = context.getDrawable(R.drawable.wheel_challenging);
                break;
            // Any unrecognised level falls back to the moderate image.
            default:
                wheel = context.getDrawable(R.drawable.wheel_moderate);
        }

        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        wheel.setBounds(0,0,w,h);
        wheel.draw(canvas);

        this.rouletteBitmap = bitmap;
        this.mMatrix = new Matrix();
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        this.mPaint.setFilterBitmap(true);
        this.wheelSpeed = 20;
    }

    public void rodaARoda(boolean rotateRight, float velocity) {
        // Resetting first keeps the offset from being applied twice when the transform is rebuilt.
        mMatrix.setTranslate(0f, 0f);

        // With speed 20, a velocity of 0.5 adds 10 degrees.
        float rotateDegress = wheelSpeed * velocity;

        if(rotateRight){
            degrees += rotateDegress;
            mMatrix.postRotate(degrees,rouletteBitmap.getHeight() / 2, rouletteBitmap.getWidth() / 2);
        }
        else{
            degrees -= rotateDegress;
            mMatrix.postRotate(degrees,rouletteBitmap.getHeight() / 2, rouletteBitmap.getWidth() / 2);
        }

        mMatrix.postTranslate(offSet, 0f);
    }

    public void dragWheel(float distance) {
        mMatrix.setTranslate(0f, 0f);
        // Distance changes the angle one-for-one, with no wheelSpeed scaling.
        degrees -= distance;
        mMatrix.postRotate(degrees,rouletteBitmap.getHeight() / 2, rouletteBitmap.getWidth() / 2);
        mMatrix.postTranslate(offSet, 0f);
    }
}
