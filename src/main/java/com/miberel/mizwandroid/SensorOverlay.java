/*
 * Draws a heads-up overlay as an Android View: a sliding compass scale, a vertical altitude scale,
 * a Kaaba marker, text readouts, optional sun and moon positions and a crossfinder, and it beeps
 * when the heading matches the qibla bearing. The constructor calls initSettings, which reads
 * preferences and creates the beep player. Each update call re-reads those preferences, stores the
 * new angles and position, and invalidates the view. onDraw then runs the draw helpers on the
 * stored fields. onDetachedFromWindow and onAttachedToWindow release and recreate the player, so
 * it exists only while the view is attached.
 */
package com.miberel.mizwandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class SensorOverlay extends View{

    /**
     * Heading in degrees as last passed to update. The readout, compass scale, direction letters,
     * Kaaba marker and beep check all read it.
     */
    private double azimuth = 0.0;
    private float qiblaBearing;
    private double latitude;
    private double longitude;
    /**
     * Initialised before the constructor body runs. It must stay declared above textSize, whose
     * initialiser converts dp with it and would otherwise see null.
     */
    private DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    private double altitude = 0.0;

    private long lastUpdateTime = 0;

    /**
     * 12 dp converted to pixels. Most draw helpers use it as a base size and add pixel offsets
     * such as +2, +5, +12 or +14.
     */
    private float textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 12, displayMetrics);
    /**
     * ARGB colour whose alpha byte 0x7D makes the grey scale background about half transparent.
     * needleColor is opaque red.
     */
    private int compassColor = 0x7D777777;
    private int needleColor = 0xFFFF0000;
    MediaPlayer beepPlayer;
    private static Typeface typeface = null;

    private SharedPreferences prefs;

    private Boolean beepQiblaEnabled;
    private Paint paint;
    private float calibrationValue;
    /**
     * Parsed from a string preference. In onDraw, 1 selects the centre cross, 2 the red corner
     * cross, and any other value draws no cross.
     */
    private int crossfinderStyle;
    private int shadowRadius = 20;
    /**
     * Together with lastCheckTime this limits maybeBeep to one beep per 3000 ms.
     */
    private long lastBeepTime=0;
    private long lastCheckTime=0;
    private Boolean ephemerisEnabled;
    private Boolean azCorrectionEnabled;

    /**
     * The two-argument constructor is the one used when the view is inflated from XML.
     * initSettings needs the context, so it runs after super.
     */
    public SensorOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();

        this.lastUpdateTime = 0l;

    }

    /**
     * Every text paint in this class is built here with anti-aliasing and the shared static
     * typeface. The thickness becomes the stroke width used when the paint draws lines.
     */
    public static Paint createPaint(float thickness, int color, float textSize) {
        Paint p = new Paint();
        p.setFlags(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);
        p.setColor(color);
        p.setTextSize(textSize);
        p.setStrokeWidth(thickness);
        p.setTypeface(typeface);
        return p;
    }

    public String formatCoordinate(double angle){
        return getResources().getString(R.string.value_format_coordinate, angle);
    }

    /**
     * The select_* preferences are stored as strings and parsed with Integer.parseInt, so a
     * non-numeric stored value throws NumberFormatException here and in update. calibration_value
     * is stored as a float.
     */
    public void initSettings(){

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1.25f, displayMetrics));
        paint.setTextSize(this.textSize);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        calibrationValue = prefs.getFloat("calibration_value", 0f);
        Integer.parseInt(prefs.getString ("select_calibration_mode", "0"))    ;
        crossfinderStyle = Integer.parseInt(prefs.getString ("select_crossfinder_style", "1"))    ;
        beepQiblaEnabled = prefs.getBoolean("boolean_beepqibla_pref", false);
        ephemerisEnabled = prefs.getBoolean("boolean_ephemeris_pref", true);
        azCorrectionEnabled = prefs.getBoolean("boolean_applyazcorrection_pref", true);

        beepPlayer = MediaPlayer.create(getContext(), R.raw.beep);

    }

    /**
     * Preferences are re-read on every call, so changes made in settings take effect on the next
     * sensor update without recreating the view.
     */
    public void update(double azimuth, double altitude, double roll, double latitude, double longitude, float qiblaBearing, double pitch) {

        Integer.parseInt(prefs.getString ("select_calibration_mode", "0"))    ;
        crossfinderStyle = Integer.parseInt(prefs.getString ("select_crossfinder_style", "1"))    ;
        calibrationValue = prefs.getFloat("calibration_value", 0f);
        beepQiblaEnabled = prefs.getBoolean("boolean_beepqibla_pref", false);
        ephemerisEnabled = prefs.getBoolean("boolean_ephemeris_pref", true);
        azCorrectionEnabled = prefs.getBoolean("boolean_applyazcorrection_pref", true);

        // Position and bearing are stored as given. In the azimuth branch below, Java's % keeps
        // the dividend's sign, so adding 720 keeps the result non-negative whenever azimuth minus
        // calibration exceeds -720. For example, azimuth 10 with calibration 15 gives 715 % 360 =
        // 355.
        this.latitude = latitude;
        this.longitude = longitude;
        this.qiblaBearing = qiblaBearing;

        // The stored azimuth already carries the correction, reduced to 0..360, so the beep, Kaaba
        // marker, scale and readout all use the corrected value.
        if(azCorrectionEnabled)
            this.azimuth = (azimuth-calibrationValue+720) % 360;
        else
            this.azimuth = azimuth;


        this.altitude = altitude;

        lastUpdateTime = System.currentTimeMillis();
        // Only schedules a redraw. onDraw later reads the fields set above, so they must be
        // assigned before this call.
        this.invalidate();
        this.bringToFront();
    }

    /**
     * Both lines are placed from the bottom using y0*2 (the height, one pixel less when the height
     * is odd) minus fixed pixel offsets. The label sits 70 px above the larger value.
     */
    public void drawAzimuth(double azimuth, Canvas canvas){

        int x0 = this.getMeasuredWidth()/2;
        int y0 = this.getMeasuredHeight()/2;
        Paint azpaint = createPaint(3, 0xffeaeaea, this.textSize );
        azpaint.setShadowLayer(shadowRadius,0,0,Color.BLACK);

        azpaint.setTextAlign(Paint.Align.CENTER);

        // Gives one decimal place and at least one integer digit, so 355 is shown as "355.0".
        DecimalFormat df = new DecimalFormat("##0.0");

        String formatted = df.format( (azimuth+720) % 360 );

        azpaint.setTextSize(this.textSize);
        canvas.drawText(getResources().getString(R.string.azimuth), x0, y0*2-96-210, azpaint);
        azpaint.setTextSize(this.textSize+14);
        canvas.drawText(formatted + "°", x0, y0*2-96-140, azpaint);

    }

    /**
     * Four rows lie on a grid of 1.3 times the text size, with labels at x = 16 px and values at x
     * = 320 px. drawSunMoon continues this grid at rows 6 to 8, leaving row 5 empty.
     */
    public void drawCoordinates(Canvas canvas){

        int dy = (int) (this.textSize * 1.3);
        Paint azpaint = createPaint(3, 0xffeaeaea, this.textSize+2 );
        azpaint.setShadowLayer(shadowRadius,0,0,Color.BLACK);

        canvas.drawText(getResources().getString(R.string.longitude), 16, dy, azpaint);
        canvas.drawText( ": " + formatCoordinate(longitude)+"°", 320, dy, azpaint);
        canvas.drawText(getResources().getString(R.string.latitude), 16, 2*dy, azpaint);
        canvas.drawText(": " + formatCoordinate(latitude)+"°", 320, 2*dy, azpaint);
        canvas.drawText(getResources().getString(R.string.qibla), 16, 3*dy, azpaint);
        canvas.drawText(": " + formatValue(qiblaBearing)+"°", 320, 3*dy, azpaint);
        canvas.drawText(getResources().getString(R.string.az_correction), 16, 4*dy, azpaint);
        canvas.drawText(": " + formatValue(calibrationValue) +"°", 320, 4*dy, azpaint);


    }

    /**
     * The north test reads the field, and the other tests read the parameter. onDraw passes the
     * same field cast to float, so the two agree. A value exactly on a boundary such as 22.5 or
     * 67.5 matches no branch and draws an empty string.
     */
    public void drawCompassDirection(Canvas canvas, float azimuth){

        int x0 = this.getMeasuredWidth()/2;
        int y0 = this.getMeasuredHeight()/2;
        String strazimuth = "";
        if (this.azimuth>337.5 || this.azimuth<22.5) strazimuth = "N";
        else
        if (azimuth>22.5 && azimuth<67.5) strazimuth = "NE";
        else if (azimuth>67.5 && azimuth<112.5) strazimuth = "E";
        else if (azimuth>112.5 && azimuth<157.5) strazimuth = "SE";
        else if (azimuth>157.5 && azimuth<202.5) strazimuth = "S";
        else if (azimuth>202.5 && azimuth<247.5) strazimuth = "SW";
        else if (azimuth>247.5 && azimuth<292.5) strazimuth = "W";
        else if (azimuth>292.5 && azimuth<337.5) strazimuth = "NW";

        Paint azpaint = createPaint(3, 0xffeaeaea, this.textSize + 12);
        azpaint.setShadowLayer(shadowRadius,0,0,Color.BLACK);
        azpaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(strazimuth , x0, y0-200, azpaint);

    }

    /**
     * pos is the bar's height and strokeWidth widens its ends; onDraw passes 45 dp for both. The
     * bar spans 21% to 79% of the width, with a 6 px red needle at its middle.
     */
    public void drawCompassScale(Canvas canvas, float pos, float strokeWidth, double azimuth) {

        int x0 = this.getMeasuredWidth()/2;
        float linestart = this.getMeasuredWidth()*0.21f;
        float yPos = this.getMeasuredHeight() - (float) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 24, displayMetrics) * 1.2);
        float lineend = this.getMeasuredWidth()-linestart;

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStrokeWidth(1.0f);
        p.setStyle(Paint.Style.FILL);
        p.setColor(compassColor);
        canvas.drawRoundRect(new RectF(linestart-strokeWidth/2, yPos-pos/2, lineend+strokeWidth/2, yPos+pos/2), 0.0f,
                0.0f, p);

        p.setColor(needleColor);
        p.setStyle(Paint.Style.FILL);
        canvas.drawRect((lineend-linestart)/2 + linestart - 3, yPos - pos / 2, (lineend - linestart) / 2 + linestart + 3, yPos + pos / 2, p);

        int a;

        float scale = (float) azimuth;
        // One degree of offset from the heading moves deltaX/15 pixels, so 7.5 degrees each side
        // fill the bar. For width 1000, deltaX is 568, and with azimuth 100.4 the 105 label lands
        // at 500 + 4.6/15*568 ≈ 674.
        float deltaX = lineend-linestart-12;

        Paint textPaint = createPaint(3, 0xffeaeaea, this.textSize );
        textPaint.setTextAlign(Paint.Align.CENTER);

        textPaint.setTextSize(textPaint.getTextSize()+5);
        textPaint.setShadowLayer(shadowRadius+1,0,0,Color.BLACK);

        p.setColor(Color.WHITE);

        // ticks every degree within 7.5 degrees to either side, labels every 5 degrees
        for (a=(int) scale;a<scale+7.5f;a++) {
            float x = x0 + ( (a- scale) / 15 ) * deltaX;
            if (a % 1 == 0 && a % 5 != 0) {
                canvas.drawLine(x, yPos + pos / 6, x, yPos + pos / 3, textPaint);
            }
            if (a % 5 ==0){
                canvas.drawLine(x, yPos - pos / 3, x, yPos + pos / 3, textPaint);
                // The label shows a reduced to 0..360, e.g. 365 as 5.
                canvas.drawText(String.valueOf((a+360) % 360) + "°", x, yPos + pos / 15, textPaint);
            }
        }

        // Walks down from the heading. Near north, a goes negative, and the label below turns -5
        // into 355 for an azimuth of 2.
        for (a=(int) scale;a>scale-7.5f;a--) {
            float x = x0 + ( (a-scale) / 15 ) * deltaX;
            if (a % 1 == 0 && a % 5 != 0) {
                canvas.drawLine(x, yPos + pos / 6, x, yPos + pos / 3, textPaint);
            }
            if(a%5==0){
                canvas.drawLine(x, yPos - pos / 3, x, yPos + pos / 3, textPaint);
                canvas.drawText(String.valueOf((a+360) % 360) + "°", x, yPos + pos / 15, textPaint);
            }

        }

    }

    public String formatValue(double value){
        return getResources().getString(R.string.value_format, value);
    }

    /**
     * Called from onDraw once per frame when enabled. A match needs equal rounded values, so 295.4
     * and 294.6 both give 295 and beep. However, 359.6 rounds to 360 while a bearing of 0.2 rounds
     * to 0, so those do not match.
     */
    public void maybeBeep(){

        lastCheckTime = System.currentTimeMillis();
        if(Math.round(azimuth)==Math.round(qiblaBearing) && lastCheckTime - lastBeepTime > 3000) {
            lastBeepTime = System.currentTimeMillis();
            beepPlayer.start();
        }

    }


    /**
     * The readout is centred three scale offsets (24 dp × 1.2 each) left of the right edge. The
     * altitude scale sits one such offset from that edge. The label goes dy above the middle and
     * the value dy/2 below it.
     */
    public void drawAltitude(double altitudeInput, Canvas canvas){
        
        int x0 = this.getMeasuredWidth()/2;
        int y0 = this.getMeasuredHeight()/2;
        float scaleOffset = (float) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 24, displayMetrics) * 1.2);
        x0 = x0*2-(int) (scaleOffset * 3.0);
        int dy = (int) (this.textSize * 1.2f);
        Paint azpaint = createPaint(3, 0xffeaeaea, this.textSize);
        azpaint.setShadowLayer(shadowRadius,0,0,Color.BLACK);

        azpaint.setTextAlign(Paint.Align.CENTER);

        DecimalFormat df = new DecimalFormat("##0.0");

        // No wrapping is applied, so a negative altitude appears with its sign, for example
        // "-12.5".
        String formatted = df.format(altitudeInput);

        azpaint.setTextSize(this.textSize);
        canvas.drawText(getResources().getString(R.string.altitude), x0, y0-dy, azpaint);
        azpaint.setTextSize(this.textSize+14);
        canvas.drawText(formatted + "°", x0, dy/2 + y0, azpaint);

    }

    /**
     * The bitmap is decoded from resources on every draw.
     */
    public void drawKaaba(Canvas canvas){

        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.kaaba_50px);

        // Half sizes turn the centre position into the top-left corner that drawBitmap expects, so
        // the image is centred vertically.
        int h = bitmap.getHeight()/2;
        int w = bitmap.getWidth()/2;
        int y = this.getMeasuredHeight()/2 - h;
        int x;
        // Offset is 24 px per whole degree between the rounded bearing and the rounded azimuth.
        // The side comes from the raw values. With qibla 295.7 and azimuth 290.2, |296 - 290| = 6
        // gives 144 px right of centre.
        if(this.azimuth < this.qiblaBearing) x = this.getMeasuredWidth()/2 - w + (Math.abs( Math.round(qiblaBearing) - ( (int) Math.round(azimuth) )) * 24)   ;
        else x = this.getMeasuredWidth()/2 - w - (Math.abs( Math.round(qiblaBearing) - ( (int) Math.round(azimuth) )) * 24)   ;


        float y0 = this.getMeasuredHeight()/2;
        float lineLength = this.getMeasuredHeight() * 0.25f;

        Paint p = new Paint();
        p.setAntiAlias(false);
        p.setStyle(Paint.Style.FILL);
        p.setStrokeWidth(1.0f);
        p.setColor(0xAAFFFFFF);
        // Drawn before the bitmap, so the image covers the line where they overlap. The line runs
        // down the image's centre from 12.5% of the height above the middle to the bottom edge.
        canvas.drawLine(x+w, y0-lineLength/2, x+w, y0*2,  p);

        canvas.drawBitmap(bitmap, x, y, null);
        
    }

    /**
     * The scale is a vertical line at the same right-edge offset as drawAltitude uses, spanning
     * 26% to 74% of the height. A short needle-coloured mark of width strokeWidth sits at its
     * middle.
     */
    public void drawAltitudeScale(Canvas canvas, float strokeWidth) {

        int y0 = this.getMeasuredHeight()/2;
        float xPos = this.getMeasuredWidth() - (float) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 24, displayMetrics) * 1.2);
        float linestart = this.getMeasuredHeight() * 0.26f;
        float lineend = this.getMeasuredHeight()-linestart;


        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStrokeWidth(strokeWidth);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(compassColor);
        canvas.drawLine(xPos, linestart, xPos, lineend, p);

        p.setColor(needleColor);
        p.setStyle(Paint.Style.FILL);

        canvas.drawLine(xPos, (lineend - linestart) / 2 + linestart - 3, xPos, (lineend - linestart) / 2 + linestart + 3, p);

        // Each degree moves deltaY/45 pixels, and larger angles get larger y. For height 1000 and
        // altitude 10, deltaY is 456, so the +15 label lands at 500 + 5/45*456 ≈ 551.
        double deltaY = (lineend - linestart) - 24.0;

        Paint textPaint = createPaint(3, 0xffeaeaea, this.textSize );
        textPaint.setTextAlign(Paint.Align.CENTER);

        textPaint.setTextSize(textPaint.getTextSize()+5);
        textPaint.setShadowLayer(shadowRadius,0,0,Color.BLACK);

        // The positive subpattern adds a literal plus and the negative one a minus, so 15 becomes
        // "+15" and -30 becomes "-30". Zero is drawn separately as "0°".
        DecimalFormat decimalFormat = new DecimalFormat("'+'0;'-'0");

        p.setColor(Color.WHITE);

        // Truncation goes toward zero, so -3.7 becomes -3. The two loops still cover about 22.5
        // degrees on each side.
        int angle = (int) altitude;

        // 45 degrees of altitude span the scale; labels every 15, ticks every 5
        for (int i=angle;i<altitude+22.5;i++){
            float y = (float) (y0 + ((i - altitude) / 45) * deltaY);
            if (i == 0){
                // The +10 px shift moves the label's baseline down so the text sits near the tick
                // position.
                canvas.drawText("0°", xPos, y + 10, textPaint);
            }else if (i % 15 ==0) {
                canvas.drawText(decimalFormat.format(i) + "°", xPos, y + 10, textPaint);
            }else if(i % 5 ==0){
                canvas.drawLine(xPos - strokeWidth / 3f, y, xPos + strokeWidth / 3f, y, textPaint);
            }
        }

        for (int i=angle;i>altitude-22.5;i--) {
            float y = (float) (y0 + ((i - altitude) / 45 ) * deltaY);
            if (i == 0){
                canvas.drawText("0°", xPos, y + 10, textPaint);
            }else if (i % 15 ==0) {
                canvas.drawText(decimalFormat.format(i) + "°", xPos, y + 10, textPaint);
            }else if(i % 5 ==0){
                canvas.drawLine(xPos - strokeWidth / 3f, y, xPos + strokeWidth / 3f, y, textPaint);
            }

        }

    }

    /**
     * The logo is drawn 16 px in from the top and right edges, and decoded again on every draw.
     */
    public void drawLogo(Canvas canvas) {

        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.mizwala_50px);
        canvas.drawBitmap(bitmap, this.getMeasuredWidth()-bitmap.getWidth()-16 , 16, new Paint());

    }

    /**
     * Draws four 30 dp segments pointing inward from the ends of a cross whose arms reach a tenth
     * of the height from the centre, leaving the middle open. For height 1000, each segment starts
     * 100 px from the centre.
     */
    public void drawRedCross(Canvas canvas){

        float x0 = this.getMeasuredWidth()/2;
        float y0 = this.getMeasuredHeight()/2;
        // Integer division happens before the float conversion, so fractions of a pixel are
        // dropped.
        float yPos = this.getMeasuredHeight()/5;

        float lineLength = yPos / 2;
        float linestart = x0 - lineLength;
        float lineTop = y0 + lineLength;
        float lineBottom = y0 - lineLength;
        float lineend = x0 + lineLength;

        float lineAcross = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 30, displayMetrics);

        Paint p = new Paint();
        p.setAntiAlias(false);
        p.setStyle(Paint.Style.FILL);
        p.setStrokeWidth(2.0f);
        p.setColor(Color.RED);

        canvas.drawLine(x0, lineTop, x0, lineTop - lineAcross, p);
        canvas.drawLine(linestart, y0, linestart + lineAcross, y0, p);
        canvas.drawLine(x0, lineBottom, x0, lineBottom + lineAcross, p);
        canvas.drawLine(lineend, y0, lineend - lineAcross, y0, p);

    }

    /**
     * Draws a plain cross whose arms reach a twelfth of the view height from the centre.
     */
    public void drawCenterCross(Canvas canvas){

        float x0 = this.getMeasuredWidth()/2;
        float y0 = this.getMeasuredHeight()/2;
        float yPos = this.getMeasuredHeight()/6;

        float lineLength = yPos / 2;

        float lineAcross = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 50, displayMetrics);

        Paint p = new Paint();
        p.setAntiAlias(false);
        p.setStyle(Paint.Style.FILL);
        p.setStrokeWidth(2.0f);
        p.setColor(Color.RED);

        canvas.drawLine(x0, y0 + lineLength, x0, y0 - lineLength, p);
        canvas.drawLine(x0 - lineLength, y0, x0 + lineLength, y0, p);

    }

    /**
     * Reads the current UTC date and time, passes them with the stored position in radians to
     * AstroPosition, and calls calculate before reading its results. Those results are treated as
     * radians and converted to degrees for display.
     */
    public void drawSunMoon(Canvas canvas){

        Calendar c = Calendar.getInstance( TimeZone.getTimeZone("utc") );
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so one is added for display.
        int month = c.get(Calendar.MONTH) + 1;
        int date = c.get(Calendar.DATE);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        int sec = c.get(Calendar.SECOND);
        try {
            AstroPosition apSun = new AstroPosition(year, month, date, hour, min, sec, Math.toRadians(longitude), Math.toRadians(latitude));
            apSun.calculate();
            int dy = (int) (this.textSize *1.3);
            Paint ephempaint = createPaint(3, 0xffeaeaea, this.textSize + 2);
            ephempaint.setShadowLayer(shadowRadius,0,0,Color.BLACK);
            canvas.drawText("UTC Time " , 16, 6*dy, ephempaint);
            // Fields are not zero-padded, so 9:05:03 appears as "9:5:3".
            canvas.drawText( ": " + year + "." + month + "." + date +" " + hour + ":" + min + ":" + sec, 320, 6*dy, ephempaint);
            canvas.drawText(getResources().getString(R.string.az_alt_sun), 16, 7*dy, ephempaint);
            canvas.drawText(  ": " + formatValue( Math.toDegrees(apSun.sunAzimuth) ) + "°", 320, 7*dy, ephempaint);
            canvas.drawText("  |  " + formatValue( Math.toDegrees(apSun.sunAltitude) ) + "°", 460, 7*dy, ephempaint);
            canvas.drawText(getResources().getString(R.string.az_alt_moon), 16, 8*dy, ephempaint);
            canvas.drawText(  ": " + formatValue( Math.toDegrees(apSun.moonAzimuth) ) + "°", 320, 8*dy, ephempaint);
            canvas.drawText("  |  " + formatValue( Math.toDegrees(apSun.moonAltitude) ) + "°", 460, 8*dy, ephempaint);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the player's native resources. onAttachedToWindow creates a new one.
        beepPlayer.release();
        beepPlayer = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first attach finds the player already made by initSettings, so a new one is created
        // only after a detach has released it.
        if (beepPlayer == null) beepPlayer = MediaPlayer.create(getContext(), R.raw.beep);
    }

    /**
     * Later drawings paint over earlier ones, so both scales and the altitude readout sit on top
     * of the crosses and the Kaaba marker. The beep check runs before any drawing.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if(beepQiblaEnabled) maybeBeep();
        drawAzimuth(azimuth, canvas);
        drawCoordinates(canvas);
        drawCompassDirection(canvas, (float) azimuth);
        drawKaaba(canvas);
        if(ephemerisEnabled) drawSunMoon(canvas);
        drawLogo(canvas);

        switch (crossfinderStyle){
            case 1:
                drawCenterCross(canvas);
                break;
            case 2:
                drawRedCross(canvas);
                break;
        }

        // The altitude scale gets a 40 dp width for its needle and ticks, while the compass bar
        // gets 45 dp for both its height and end padding.
        drawAltitudeScale(canvas, TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 40, displayMetrics) );
        drawCompassScale(canvas, TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 45, displayMetrics),
                TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 45, displayMetrics),
                azimuth);
        
        drawAltitude(this.altitude, canvas);

    }

}
