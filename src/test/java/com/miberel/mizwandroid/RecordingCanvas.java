package com.miberel.mizwandroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/** Records what the overlay draws: Robolectric's default canvas keeps no pixels. */
class RecordingCanvas extends Canvas {

    final List<String> texts = new ArrayList<>();
    /** Horizontal centre of each bitmap, in drawing order. */
    final List<Float> bitmapCentres = new ArrayList<>();
    /** Thin red lines, the arms of the crosses. */
    int crossLines;

    static RecordingCanvas drawn(SensorOverlay overlay) {
        RecordingCanvas canvas = new RecordingCanvas();
        overlay.draw(canvas);
        return canvas;
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
        texts.add(text);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
        bitmapCentres.add(left + bitmap.getWidth() / 2);
    }

    @Override
    public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
        if (paint.getColor() == 0xffff0000 && paint.getStrokeWidth() == 2f) crossLines++;
    }
}
