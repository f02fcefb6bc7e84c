// Stand-in for a loading-indicator library no registry serves: a dot that circles while shown.
package im.amomo.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LoadingIndicatorView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mAngle;

    public LoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF2196F3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy) * 0.2f;
        double a = Math.toRadians(mAngle);
        canvas.drawCircle(cx + (float) Math.cos(a) * (Math.min(cx, cy) - r),
                cy + (float) Math.sin(a) * (Math.min(cx, cy) - r), r, mPaint);
        if (getVisibility() == VISIBLE) {
            mAngle = (mAngle + 10) % 360;
            postInvalidateDelayed(30);
        }
    }
}
