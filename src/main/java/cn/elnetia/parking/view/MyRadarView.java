/*
 * Draws a radar screen that fills the display: four fixed grey rings and a translucent
 * sweep-gradient disc turned about the screen centre. A Handler loop started in the constructor
 * raises the angle by 2 degrees every 20 ms, builds a fresh rotation matrix and invalidates.
 * onDraw applies that matrix only to the disc. Removing the callback on detach stops the loop.
 */
package cn.elnetia.parking.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.example.parkinglock.R;

public class MyRadarView extends FrameLayout{

	private Paint mPaintNormal;
	private Paint mPaintCircle;
	private Matrix matrix;
	private Handler handler=new Handler();
	private int screenWidth;
	private int screenHeight;
	private int start;
	public MyRadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
		// A ViewGroup skips onDraw unless it has a background or clears willNotDraw, so setting a
		// background also lets the radar draw.
		this.setBackgroundResource(R.drawable.bg);
		screenWidth=context.getResources().getDisplayMetrics().widthPixels;
		screenHeight=context.getResources().getDisplayMetrics().heightPixels;
		handler.post(rotateRunnable);
	}

	// 每 20ms 旋转 2 度并重绘扫描扇面
	private Runnable rotateRunnable=new Runnable() {
		
		@Override
		public void run() {
			start+=2;
			// A new matrix each tick holds only the total angle, so rotations do not pile up. On a
			// 1080x1920 screen it turns about (540, 960).
			matrix=new Matrix();
			matrix.postRotate(start,screenWidth/2,screenHeight/2);
			invalidate();
			handler.postDelayed(rotateRunnable,20);
		}
	};

	// Ends the turning when the view leaves its window, as when its screen closes.
	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(rotateRunnable);
		super.onDetachedFromWindow();
	}

	private void initPaint() {
		mPaintNormal=new Paint();
		mPaintNormal.setColor(Color.parseColor("#A1A1A1"));
		mPaintNormal.setStrokeWidth(3);
		mPaintNormal.setAntiAlias(true);
		mPaintNormal.setStyle(Paint.Style.STROKE);
		mPaintCircle=new Paint();
		mPaintCircle.setColor(0x9D00FF00);
		mPaintCircle.setAntiAlias(true);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		setMeasuredDimension(screenWidth, screenHeight);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// On a 1080x1920 screen the radii are 180, 360, 594 and 840 px. The last ring is sized
		// from the height and matches the disc.
		canvas.drawCircle(screenWidth/2, screenHeight/2, screenWidth/6, mPaintNormal);
		canvas.drawCircle(screenWidth/2, screenHeight/2, 2*screenWidth/6, mPaintNormal);
		canvas.drawCircle(screenWidth/2, screenHeight/2, 55*screenWidth/100, mPaintNormal);
		canvas.drawCircle(screenWidth/2, screenHeight/2, 7*screenHeight/16, mPaintNormal);
		
		Shader shader=new SweepGradient(screenWidth/2, screenHeight/2,0x00000000,Color.parseColor("#AAAAAAAA"));
		mPaintCircle.setShader(shader);
		canvas.concat(matrix);
		canvas.drawCircle(screenWidth/2, screenHeight/2, 7*screenHeight/16, mPaintCircle);
		super.onDraw(canvas);
	}

}
