/*
 * Draws a segmented level meter in horizontal or vertical form. A green-yellow-red gradient
 * background with shading and segment lines is rendered once per view size into a bitmap on a
 * worker started through AppContext.executeCached. Draws are skipped while that render runs, and
 * the worker posts an invalidate when it finishes. Each draw paints the bitmap, then darkens the
 * segments above the current level, leaving a half-lit segment when the level passes mid-segment
 * and a lit end segment while a peak is held. If the canvas rejects the bitmap as too large, the
 * view switches to a half-size bitmap scaled up at draw time.
 */
package com.tormemex.reportit.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.tormemex.reportit.R;

import app.context.AppContext;

import logging.AppLog;

public class PPMView extends View {

    /**
     * Set on the UI thread before a render starts and cleared by the worker at its end. The draw
     * methods and onSizeChanged skip their work while it is set.
     */
    private boolean rendering;

    private Orientation orientation = Orientation.HORIZONTAL;
    /**
     * The fill level, on a scale where 100 lights every segment. setValue stores it without
     * clamping.
     */
    private int level = 0;
    /**
     * Read from the attributes with a default of 30. Both draw paths use it as an integer divisor,
     * so it must be positive.
     */
    private int segments = 30;
    private boolean peakHeld;
    /**
     * Time of the most recent value of 95 or more, used by setPeakValue for the 5000 ms hold.
     */
    private long peakTime;
    private BitmapDrawable backgroundDrawable;
    /**
     * Once set after an oversized-bitmap failure, it is never cleared, so all later renders use
     * half-size bitmaps.
     */
    private boolean reducedResolution = false;
    private final int scaleFactor = 2;

    /**
     * The view size the current background was made for. A draw at a different size discards the
     * background and rebuilds it.
     */
    private int lastWidth = 0, lastHeight = 0;
    private boolean muted = false;

    /**
     * Creates a meter, reading its orientation and segment count from the attributes.
     */
    public PPMView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }


    private void scheduleHorizontalRender(final int width, final int height) {
        // Create another bitmap to act as a background.
        if (width > 0 && height > 0) {

            int desiredWidth;
            int desiredHeight;
            if (reducedResolution) {
                // Integer division rounds down. For example, a view 1081 pixels wide gets a
                // 540-pixel bitmap, which covers 1080 pixels after scaling by 2.
                desiredWidth = width / scaleFactor;
                desiredHeight = height / scaleFactor;
            } else {
                desiredWidth = width;
                desiredHeight = height;
            }
            rendering = true;
            // The worker thread writes backgroundDrawable and rendering, which the UI thread reads
            // in the draw methods.
            AppContext.executeCached(() -> createHorizontalBackground(desiredWidth, desiredHeight));
        }
    }

    private void scheduleVerticalRender(final int width, final int height) {
        // Create another bitmap to act as a background.
        if (width > 0 && height > 0) {

            int desiredWidth;
            int desiredHeight;
            if (reducedResolution) {
                desiredWidth = width / scaleFactor;
                desiredHeight = height / scaleFactor;
            } else {
                desiredWidth = width;
                desiredHeight = height;
            }
            rendering = true;
            AppContext.executeCached(() -> createVerticalBackground(desiredWidth, desiredHeight));
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray =
                    context.obtainStyledAttributes(attrs, R.styleable.PPMView);

            String orientation = typedArray.getString(R.styleable.PPMView_orientation);
            segments = typedArray.getInt(R.styleable.PPMView_segments, 30);

            // Any value other than "vertical" (ignoring case), including a missing one, gives a
            // horizontal meter.
            if ("vertical".equalsIgnoreCase(orientation))
                this.orientation = Orientation.VERTICAL;
            else
                this.orientation = Orientation.HORIZONTAL;

            typedArray.recycle();
        }
    }

    private void createHorizontalBackground(final int width, final int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Use a set of gradients to generate the meter background.

        // Very jolly colours.
        int red = Color.RED;
        int green = Color.GREEN;
        int yellow = Color.YELLOW;

        int[] colours = {green, green, yellow, yellow, red, red};

        // The stops are ratios, so they do not depend on size. For a 100-pixel extent, zeroPeakPx
        // is 10, clippingLevel 35 and minimumPeakPx 21, giving stops 0, .45, .65, .79, .90 and 1.
        // That is green to 45%, fading to yellow by 65%, yellow to 79%, fading to red by 90%, and
        // red to the end.
        float zeroPeakPx = (height * 0.10F);
        float clippingLevel = (height * 0.35F);
        double minimumPeakPx = clippingLevel * 0.6;

        float[] gradPos = {
                0F,
                (1F - (height - zeroPeakPx - clippingLevel) / height),
                (1F - (clippingLevel / height)),
                (1F - (float) (minimumPeakPx / height)),
                (1F - (zeroPeakPx / height)),
                1F
        };

        LinearGradient gradient =
                new LinearGradient(
                        0F, 0F, width, 0F,
                        colours,
                        gradPos,
                        Shader.TileMode.REPEAT);

        Paint redPaint = new Paint();
        redPaint.setShader(gradient);
        canvas.drawRect(new Rect(0, 0, width, height), redPaint);

        // Create a gradient to act as a faint 3D effect

        float segGradPos[] = {0F, .35F, .5F, .70F, 1F};
        // The edges are darkened at alpha 0xB2 and the middle is left clear, shading across the
        // height so the bar looks rounded.
        int[] blackSegFades =
                new int[]{
                        Color.argb(0xB2, 0, 0, 0),
                        Color.argb(0x33, 0, 0, 0),
                        Color.argb(0, 0, 0, 0),
                        Color.argb(0x33, 0, 0, 0),
                        Color.argb(0xB2, 0, 0, 0)};

        LinearGradient halfHeightGradient =
                new LinearGradient(
                        0F,
                        0F,
                        0F,
                        height,
                        blackSegFades,
                        segGradPos,
                        Shader.TileMode.REPEAT);

        redPaint.setShader(halfHeightGradient);
        canvas.drawRect(new Rect(0, 0, width, height), redPaint);

        // Create a gradient with which we create a segment marker.
        int[] blackSegGrads =
                new int[]{
                        Color.argb(0, 0, 0, 0),
                        Color.argb(0xFF, 0, 0, 0),
                        Color.argb(0, 0, 0, 0)};
        float[] blackSegmentStopPositions = {0F, .5F, 1F};
        int lineWidth = 8;
        // A marker starts at -2 pixels and then every width/segments pixels. With width 300 and 30
        // segments, markers start at -2, 8, 18 and so on, each 8 pixels wide and darkest at its
        // centre, where the clamped gradient peaks.
        for (float l = -2F; l < width; l += ((float) width / segments)) {
            LinearGradient fadeAroundLight =
                    new LinearGradient(
                            l,
                            0F,
                            l + lineWidth,
                            0F,
                            blackSegGrads,
                            blackSegmentStopPositions,
                            Shader.TileMode.CLAMP);

            redPaint.setShader(fadeAroundLight);
            canvas.drawRect(new Rect((int) l, 0, (int) l + lineWidth, height), redPaint);
        }

        // The bitmap is stored before rendering is cleared. postInvalidate is used because this
        // method runs on the worker thread.
        backgroundDrawable = new BitmapDrawable(getContext().getResources(), bitmap);
        rendering = false;
        // A steady level does not invalidate, so the meter asks to be drawn with its background.
        postInvalidate();
    }

    private void createVerticalBackground(final int width, final int height) {

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Use a set of gradients to generate the meter background.

        // Very jolly colours.
        int red = Color.RED;
        int green = Color.GREEN;
        int yellow = Color.YELLOW;

        int[] colours = {green, green, yellow, yellow, red, red};

        float zeroPeakPx = (width * 0.10F);
        float clippingLevel = (width * 0.35F);
        double minimumPeakPx = clippingLevel * 0.6;

        float[] gradPos = {
                0F,
                (1F - (width - zeroPeakPx - clippingLevel) / width),
                (1F - (clippingLevel / width)),
                (1F - (float) (minimumPeakPx / width)),
                (1F - (zeroPeakPx / width)),
                1F
        };

        // The gradient runs from bottom to top, so green sits at the bottom and red at the top,
        // and the shading below runs across the width.
        LinearGradient gradient =
                new LinearGradient(
                        0F, height, 0F, 0F,
                        colours,
                        gradPos,
                        Shader.TileMode.REPEAT);

        Paint verticalPaint = new Paint();
        verticalPaint.setShader(gradient);
        canvas.drawRect(new Rect(0, 0, width, height), verticalPaint);

        // Create a gradient to act as a faint 3D effect
        float segGradPos[] = {0F, .35F, .5F, .70F, 1F};
        int[] blackSegFades =
                new int[]{
                        Color.argb(0xB2, 0, 0, 0),
                        Color.argb(0x33, 0, 0, 0),
                        Color.argb(0, 0, 0, 0),
                        Color.argb(0x33, 0, 0, 0),
                        Color.argb(0xB2, 0, 0, 0)};

        LinearGradient halfHeightGradient =
                new LinearGradient(
                        0F,
                        0F,
                        width,
                        0F,
                        blackSegFades,
                        segGradPos,
                        Shader.TileMode.REPEAT);

        verticalPaint.setShader(halfHeightGradient);
        canvas.drawRect(new Rect(0, 0, width, height), verticalPaint);

        // Create a gradient with which we create a segment marker.
        int[] blackSegGrads =
                new int[]{
                        Color.argb(0, 0, 0, 0),
                        Color.argb(0xFF, 0, 0, 0),
                        Color.argb(0, 0, 0, 0)};
        float[] blackSegmentStopPositions = {0F, .5F, 1F};
        // Vertical markers are 3 pixels tall instead of 8 and repeat every height/segments pixels,
        // starting at -2.
        int lineWidth = 3;
        for (float l = -2F; l < height; l += ((float) height / segments)) {
            LinearGradient fadeAroundLight =
                    new LinearGradient(
                            0F,
                            l,
                            0F,
                            l + lineWidth,
                            blackSegGrads,
                            blackSegmentStopPositions,
                            Shader.TileMode.CLAMP);

            verticalPaint.setShader(fadeAroundLight);
            canvas.drawRect(new Rect(0, (int) l, width, (int) l + lineWidth), verticalPaint);
        }

        backgroundDrawable = new BitmapDrawable(getContext().getResources(), bitmap);
        rendering = false;
        // A steady level does not invalidate, so the meter asks to be drawn with its background.
        postInvalidate();
    }

    @SuppressLint("WrongCall")
    protected void drawHorizontalMeter(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint;

        int viewHeight = this.getHeight();
        int viewWidth = this.getWidth();

        // While a background is being made nothing is drawn, so the meter stays blank until the
        // worker invalidates.
        if (rendering)
            return;

        // A missing background or a size change starts a new render and skips this frame. The
        // stored size is updated first, so the finished bitmap matches it and does not trigger
        // another render.
        if (backgroundDrawable == null || lastWidth != viewWidth || lastHeight != viewHeight) {
            backgroundDrawable = null;
            lastWidth = viewWidth;
            lastHeight = viewHeight;
            scheduleHorizontalRender(viewWidth, viewHeight);
            return;
        }

        int segments = this.segments;
        boolean enabled = isEnabled();

        // A disabled meter shows neither its background nor a level.
        if (!enabled) {
            return;
        }

        // Draw the background from the bitmap.
        paint = new Paint();

        if (reducedResolution) {
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            canvas.save();
            // The half-size bitmap is scaled by 2 with filtering to cover the view. The scale is
            // undone before the level overlay, which is drawn in view pixels.
            canvas.scale(scaleFactor, scaleFactor);
        }

        try {
            canvas.drawBitmap(backgroundDrawable.getBitmap(), 0, 0, paint);
        } catch (RuntimeException e) {
            // Only a RuntimeException whose message contains this text triggers the
            // half-resolution fallback. Any other failure is logged and the frame is skipped.
            if (e.getMessage() != null && e.getMessage().contains("trying to draw too large")) {
                AppLog.w("PPM background bitmap too large! Creating lower resolution.");

                // Bitmap too large for canvas, try reducing resolution by half.
                reducedResolution = true;
                backgroundDrawable = null;
                scheduleHorizontalRender(viewWidth, viewHeight);
                return;
            }
            AppLog.e(e, "Failed to draw PPM background");
            return;
        }

        if (reducedResolution) {
            canvas.restore();
            paint = new Paint();
        }

        int meterLevelMarkerColour = Color.argb(0xC0, 0, 0, 0);
        int dimmedMeterLevelMarkerColour = Color.argb(0x40, 0, 0, 0);

        int currentLevel = this.level;

        // Example with 30 segments, width 300 and level 52: 0.3 × 52 = 15.6, so the index is 15.
        // The remainder .6 is over half, so segment 15 (pixels 150 to 160) is dimmed at alpha 0x40
        // and the index becomes 16. A remainder of exactly .5 adds nothing.
        int meterLevelIndex = (int) (segments / 100D * currentLevel);

        if (segments / 100F * currentLevel - meterLevelIndex > 0.5) {
            // Add a "partial" if we're at a level that's more than half way through a segment

            paint.setColor(dimmedMeterLevelMarkerColour);
            int dimmedLevelPx = (int) (meterLevelIndex * (viewWidth / (float) segments));
            canvas.drawRect(
                    new Rect(dimmedLevelPx, 0, dimmedLevelPx + (viewWidth / segments), viewHeight),
                    paint);

            meterLevelIndex += 1;
        }

        // Overlay a black shader.
        if (peakHeld)
            meterLevelIndex--;

        // Draw shader over it all
        int dimLevelPx = (int) (meterLevelIndex * (viewWidth / (float) segments));
        // Continuing the example, the overlay at alpha 0xC0 covers pixels 160 to 300. With a peak
        // held, the index drops to 15 and the overlay covers 150 to 290, one segment short of the
        // right end, so the last red segment stays lit as a peak marker.
        paint.setColor(meterLevelMarkerColour);
        if (peakHeld)
            canvas.drawRect(new Rect(dimLevelPx, 0, (int) (viewWidth - (viewWidth / (float) segments)), viewHeight), paint);
        else
            canvas.drawRect(new Rect(dimLevelPx, 0, viewWidth, viewHeight), paint);
    }


    @SuppressLint("WrongCall")
    protected void drawVerticalMeter(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint;
        BitmapDrawable bitmapDrawable;

        int viewHeight = this.getHeight();
        int viewWidth = this.getWidth();

        if (rendering)
            return;

        if (backgroundDrawable == null || lastWidth != viewWidth || lastHeight != viewHeight) {
            backgroundDrawable = null;
            lastWidth = viewWidth;
            lastHeight = viewHeight;
            scheduleVerticalRender(viewWidth, viewHeight);
            return;
        }

        int segments = this.segments;
        boolean enabled = isEnabled();

        if (!enabled) {
            return;
        }

        // Draw the background from the bitmap.
        bitmapDrawable = backgroundDrawable;
        paint = new Paint();

        if (reducedResolution) {
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            canvas.save();
            canvas.scale(scaleFactor, scaleFactor);
        }

        try {
            canvas.drawBitmap(bitmapDrawable.getBitmap(), 0, 0, paint);
        } catch (RuntimeException e) {
            if (e.getMessage() != null && e.getMessage().contains("trying to draw too large")) {
                AppLog.w("PPM background bitmap too large! Creating lower resolution.");

                // Bitmap too large for canvas, try reducing resolution by half.
                reducedResolution = true;
                backgroundDrawable = null;
                scheduleVerticalRender(viewWidth, viewHeight);
                return;
            }
            AppLog.e(e, "Failed to draw PPM background");
            return;
        }

        if (reducedResolution) {
            canvas.restore();
            paint = new Paint();
        }

        int blackoutMarkerColour = Color.argb(0xDC, 0, 0, 0);
        int meterLevelMarkerColour = Color.argb(0xC0, 0, 0, 0);
        int dimmedMeterLevelMarkerColour = Color.argb(0x40, 0, 0, 0);

        // When muted, the whole vertical meter is blacked out at alpha 0xDC instead of showing a
        // level.
        if (muted) {
            paint.setColor(blackoutMarkerColour);
            canvas.drawRect(new Rect(0, 0, viewWidth, viewHeight), paint);
        } else {

            int currentLevel = this.level;

            int meterLevelIndex = (int) (segments / 100D * currentLevel);

            if (segments / 100F * currentLevel - meterLevelIndex > 0.5) {
                // Add a "partial" if we're at a level that's more than half way through a segment

                paint.setColor(dimmedMeterLevelMarkerColour);
                // This uses the same index arithmetic as the horizontal meter, measured up from
                // the bottom. With height 300, 30 segments and level 52, it dims the band from 140
                // to 150 pixels measured from the top, and the index becomes 16.
                int dimmedLevelPx = (int) (meterLevelIndex * (viewHeight / (float) segments));
                canvas.drawRect(
                        new Rect(0, viewHeight - ((viewHeight / segments) + dimmedLevelPx), viewWidth, viewHeight - dimmedLevelPx),
                        paint);
                meterLevelIndex += 1;
            }

            // Overlay a black shader.
            if (peakHeld)
                meterLevelIndex--;

            // Draw shader over it all
            int dimLevelPx = (int) (meterLevelIndex * (viewHeight / (float) segments));
            // Without a peak, the overlay covers the meter from the top down to the level (0 to
            // 140 pixels in the example). With a peak held, it starts one integer segment height
            // down, leaving the top segment lit.
            paint.setColor(meterLevelMarkerColour);
            if (peakHeld)
                canvas.drawRect(new Rect(0, viewHeight / segments, viewWidth, viewHeight - dimLevelPx), paint);
            else
                canvas.drawRect(new Rect(0, 0, viewWidth, viewHeight - dimLevelPx), paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (orientation == Orientation.HORIZONTAL) {
            drawHorizontalMeter(canvas);
        } else {
            drawVerticalMeter(canvas);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The background is started as soon as the size is known, so the first draw can show it.
        if (!rendering) {
            // If a render is already running, nothing happens here. The first draw after that
            // render finishes then sees the size mismatch and renders again.
            backgroundDrawable = null;
            lastWidth = w;
            lastHeight = h;
            if (orientation == Orientation.HORIZONTAL) {
                scheduleHorizontalRender(w, h);
            } else {
                scheduleVerticalRender(w, h);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setPeakValue(int value) {
        // Any value of 95 or more holds the peak and restarts its timer, and a redraw is requested
        // only when the hold begins. No timer runs: the hold ends only on a later call below 95
        // made at least 5000 ms after the last peak. For example, after a peak at 0 ms, a call
        // with 50 at 3000 ms keeps the hold and one at 5000 ms releases it.
        if (value >= 95) {
            boolean wasHeld = peakHeld;
            peakHeld = true;
            peakTime = System.currentTimeMillis();
            if (!wasHeld)
                invalidate();
        } else if (peakHeld && System.currentTimeMillis() - peakTime >= 5000) {
            peakHeld = false;
            invalidate();
        }
    }

    public void setValue(int inp) {
        // A redraw is requested only when the level changes, so a steady level costs no frames.
        if (this.level != inp) {
            this.level = inp;
            invalidate();
        }
    }

    public void setMuted(boolean flag) {
        // Only drawVerticalMeter reads this flag. No invalidate is requested here, so the change
        // appears at the next redraw.
        muted = flag;
    }

    enum Orientation {HORIZONTAL, VERTICAL}
}
