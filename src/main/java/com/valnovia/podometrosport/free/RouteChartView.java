package com.valnovia.podometrosport.free;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;


/**
 * Plots an altitude series and a speed series from one track file. Swiping up or down zooms, and
 * swiping left or right moves between windows.
 */
public class RouteChartView extends View{

	// primera posición de datos en la línea del archivo
	private static final int POS1 = 1;
	// número de elementos por registro (latitud, longitud, altitud, velocidad)
	private static final int LR_SIZE = 4;

	private final Context context;
	private float bottomMargin=40F;//margen inferior (en píxeles originales)
	private float headerHeight;//altura de la cabecera que se resta a la altura útil de dibujo (en píxeles ajustados)
	private float strokeWidth=3.0f;//ancho trazo (en píxeles originales)
	private float textSize=12.0f;//tamaño textos ejes (en pixeles originales)
	private float padding=8.0f;//margen interior de los textos (en pixeles originales)
	private float labelOffset=16.0f;//desplazamiento de las filas de etiquetas bajo el eje X
	private float altitudeTop;//coordenada Y del valor mínimo de los datos (coordenadas de la vista)
	private float altitudeBottom;//coordenada Y del valor máximo de los datos (coordenadas de la vista)
	private float speedTop;//máxima velocidad en pixeles ajustados (coordenadas de la vista)
	private float leftMargin;//tamaño del margen izquierdo en píxeles ajustados (coordenadas de la vista)
	private float chartTop;//coordenada correspondiente al margen superior del área de dibujo
	private float chartBottom;//coordenada correspondiente al margen inferior del área de dibujo
	private float chartRight;//coordenada correspondiente al margen derecho del área de dibujo
	private float chartWidth;//anchura útil del área de dibujo
	private float totalDistance;//distancia total recorrida
	private float maxAltitude;//altura máxima en metros del recorrido
	private float minAltitude;//altura mínima en metros del recorrido
	private float averageAltitude;//altura media
	float averageSpeed = 0.0f;//velocidad media
	private float altitudeFactor;//factor de convesión de unidades de altitud
	private int unitSystem;//menor que 2 sistema métrico, en otro caso sistema imperial
	private String altitudeUnit;//unidad de medida de altitud
	private float speedFactor;//factor de convesión de velocidad
	private String speedUnit;//unidad de medida de velocidad
	private float maxSpeedValue;//valor máximo de velocidad
	private float density;//densidad de la pantalla
	private float speedDivisor;//factor de división para dar resolución al gráfico de velocidad

	// factor de zoom actual
	private int zoom = 1;
	// índice del segmento visible actual
	private int windowIndex = 0;
	// Zoom máximo
	private final int maxZoom = 8;

	// Color cíclico por índice: colorIndex es el índice en el array colores
	private int colorIndex = 0;
	// Índice de color inicial de cada ventana, para recuperarlo al volver a una ventana anterior
	private final int[] colorIndexes = new int[16];

	private final ArrayList<LatLng> mPointList = new ArrayList<LatLng>();//puntos GPS

	/**
	 * Records with both altitude and speed at 0 go only into mPointList, so indexes here can
	 * differ from mPointList indexes.
	 */
	private final ArrayList<Float> mAltitudeList = new ArrayList<Float>();
	private final ArrayList<Float> mSpeedList = new ArrayList<Float>();

	private Canvas mCanvas;//lienzo de dibujo
	private int lastIndex;//último índice de los datos anotados
	private float speedScale;//escala velocidad
	private float altitudeScale;//escala altura
	private final Paint paint = new Paint();


	public RouteChartView(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
	}

	/**
	 * Sums metres between points in [startIndex, endIndex), with the end clamped to the list size.
	 * Latitude -1 marks a pause and is skipped. The previous point is kept in
	 * lastlatPos/lastlongPos, so calls must not interleave.
	 */
	private float distanceBetween(int startIndex, int endIndex ){
		float partialDistance = 0f;

		if (endIndex>mPointList.size()) {
			endIndex = mPointList.size();
		}

		// Leading pauses move the start forward. If they reach endIndex-1 the loop stops there,
		// the for loop adds nothing and 0 is returned.
		int aValidIndex = startIndex;
		do {
			lastlatPos = mPointList.get(aValidIndex).latitude;
			lastlongPos = mPointList.get(aValidIndex).longitude;
			// es posible que haya pausas registradas consecutivas y en este caso no habría posición anterior
			if((lastlatPos==-1.0)&&(aValidIndex+1<endIndex)){
				aValidIndex++;
			}
			else
				break;	
		}while(true);

		for (int i=aValidIndex+1; i<endIndex; i++){
			double latPos= mPointList.get(i).latitude;
			double longPos= mPointList.get(i).longitude;	
			if (latPos==-1)
				continue;
			partialDistance += distanceFromLast(latPos,longPos);
			lastlatPos = latPos;
			lastlongPos = longPos;
		}

		return partialDistance;
	}

	private double lastlatPos;
	private double lastlongPos;

	private float distanceFromLast(double latPos,double longPos){
		Location locA = new Location("A");
		Location locB = new Location("B");
		locA.setLatitude(latPos);
		locA.setLongitude(longPos);

		locB.setLatitude(lastlatPos);
		locB.setLongitude(lastlongPos);

		float distanceToLast = locB.distanceTo(locA);
		return distanceToLast;
	}	

	/**
	 * Reads the first line only. Field 0 is skipped and the rest is read as records of latitude,
	 * longitude, altitude and speed.
	 */
	private void parseTrack (File file,String route) {
		String line = FileUtils.readFirstLine(file, route);
		if(line.equals("")) // hay alguna anomalía en el archivo
			return;
		String[] separated = line.split(",");
		// se recupera el tamaño del archivo si este es consistente
		int size = separated.length;
		// Drops a trailing partial record, e.g. 11 fields give (11-1)%4 = 2, so realSize is 9:
		// field 0 plus two records.
		int realSize = size - ((size-1)%LR_SIZE);
		if (POS1>=realSize) return;
		// The "-1" skip below moves one field at a time, not one record. If every field left is
		// "-1", an error toast is shown and nothing is loaded.
		int start = POS1;
		// Se buscan la posiciones de inicio hasta encontrar una válida.
		while(separated[start].equals("-1"))
		{
			if (start+1<realSize)
				start++;
			else {
				Toast.makeText(context, getResources().getString(R.string.trackReadError), Toast.LENGTH_LONG).show();
				return;
			}
		}	
		// Se cuentan los registros con la latitud por defecto para saltarlos
		int consecutive = 0;
		// Stops at once if no latitude matches this literal within the first records. After one
		// match, it counts the adjacent matches and stops at the first other latitude, and start
		// skips that many records.
		for (int i=start;i<realSize;i+=LR_SIZE){
			if (separated[i].equals("40.417088")){
				consecutive++;
			}
			else if(consecutive>0)
				break;
			if((consecutive==0)&&(i>3*LR_SIZE))
				break;
		}
		start = start +(consecutive*LR_SIZE);
		// fin del proceso de validación de puntos.

		if (start>=realSize)
			return;
		float altitude = 0f;
		float speed = 0f;
		float lastAltitude = 0f;
		boolean firstSample = true;

		// Ahora todas las posiciones son válidas, podemos procesar cada bloque de 4 items.
		for (int i=start;i<realSize;i+= LR_SIZE){
			try{
				String lat = separated[i];
				String longStr = separated[i+1];
				altitude = Float.parseFloat(separated[i+2]);
				speed = Float.parseFloat(separated[i+3]);
				LatLng aLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(longStr));
				mPointList.add(aLatLng);
				// All-zero records still add a map point but no chart sample.
				if(!((altitude==0f)&&(speed==0f))){

					// si la velocidad es 0 se mantiene el valor de la primera
					// muestra con velocidad 0 de esa secuencia
					if(speed==0f){
						// Within a run of zero speed, altitude stays at the first zero-speed
						// sample. For example (100,2),(105,0),(108,0),(110,3) store altitudes 100,
						// 105, 105, 110.
						if(firstSample){
							lastAltitude = altitude;//primera muestra "válida"
							firstSample = false;
						}
						altitude = lastAltitude;
					}
					else{
						firstSample = true;
					}

					mAltitudeList.add(altitude);
					mSpeedList.add(speed);
				}
			}
			catch(NumberFormatException e){
				// Any unparsable number empties all three lists, so a track is either fully
				// plotted or not at all.
				mPointList.clear();
				mAltitudeList.clear();
				mSpeedList.clear();
				Toast.makeText(context, getResources().getString(R.string.trackReadError), Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	// Dibuja una serie escalada sobre el área de dibujo junto con sus etiquetas
	// @Param	: serie=0 es altitud, serie=1 es velocidad
	private void drawSeries(int serie){
		// Windowing uses wlen = size/zoom. For example 100 samples at zoom 4 give windows of 25,
		// so window 2 covers indexes 50 to 74. Leftover samples past zoom*wlen are never shown.
		float realWidth;//rango de valores
		float mean;//valor medio
		float value;//valor a escalar
		float scale;//factor de escala
		float base;//valor base
		ArrayList<Float> mPlotList;
		float height = (chartBottom-chartTop)/2f;
		float top;//valor máximo
		float btm;//valor mínimo
		float linePos;
		float maxspeed;//velocidad máxima
		int invalid;
		int startIndex = 0;
		int endIndex;

		if(serie==0){//altitud
			mPlotList = mAltitudeList;
			if(zoom>1){
				int wlen = mPlotList.size()/zoom;
				startIndex = wlen*windowIndex;
				endIndex = startIndex+wlen;
				mPlotList = new ArrayList<Float>(mPlotList.subList(startIndex,endIndex));
			}
			//obtención de máximos, mínimos y valores medios
			btm = mPlotList.get(0);
			top = 0f;
			mean = 0f;
			invalid = 0;
			for(int i=0;i<mPlotList.size();i++){
				// mPlotList is a copy of the window, so the matching discontinuity flag is at
				// startIndex+i in the full mSpeedList.
				value = mPlotList.get(i);
				//si el valor de la velocidad es un valor especial (discontinuidad) no se considera en el cálculo
				if(mSpeedList.get(startIndex+i)!=-1.0f){
					if (value>top)
						top = value;
					else if(value<btm)
						btm = value;
					mean += value;
				}
				else invalid++;//inválidos por discontinuidad no se consideran en la media
			}
			// If every sample is a discontinuity the divisor is 0 and the mean becomes NaN.
			mean/=mPlotList.size()-invalid;//se consideran válidas sólo las muestras válidas en la media
			realWidth = top-btm;
			if (btm<0)
				realWidth = top+Math.abs(btm);	

			// Scale and extremes are fixed at zoom 1 and reused when zoomed, so all windows share
			// one vertical scale and the whole-track labels. This works because zoom starts at 1.
			if(zoom==1){//se guardan las escalas en el primer zoom
				scale = height/realWidth;
				altitudeScale = scale;
				maxAltitude = top;
				minAltitude = btm;
				averageAltitude = mean;
			}
			else{//si ya se han fijado zonas no se cambian al pasar a un zoom mayor
				scale = altitudeScale;
			}
			base = minAltitude;
			linePos = (chartBottom-(chartTop+headerHeight))/2f;
			maxspeed = 0f;
		}
		else{//velociadad
			mPlotList = mSpeedList;
			// se trata de una ventana reducida por el factor zoom?
			if(zoom>1){
				int wlen = mPlotList.size()/zoom;
				startIndex = wlen*windowIndex;
				endIndex = startIndex+wlen;
				mPlotList = new ArrayList<Float>(mPlotList.subList(startIndex,endIndex));
			}
			float speedMax = 0f;
			//obtención del máximo de velocidad
			for(float vel:mPlotList){
				if (vel>speedMax)
					speedMax = vel;
			}
			// Samples are in m/s. With height 200 and a top speed of 5 m/s (18 km/h), scale is
			// 200/(18/2.5) ≈ 27.8, so the 5 m/s sample is drawn about 139 px above the base.
			maxspeed = speedMax *3.6f;// m/s -> km/h
			if(zoom==1){
				scale = height/(maxspeed/speedDivisor);//se guarda la escala para ir guardando la proporción
				speedScale = scale;
				maxSpeedValue = maxspeed;
			}
			else scale = speedScale;
			linePos = strokeWidth;
			btm = 0f;
			top = 0f;
			invalid = 0;
			base = 0;
		}

		int axis = mPlotList.size()-1;
		// Only the altitude series leaves discontinuities out of the step count; the speed series
		// always counts every sample.
		float wstep = chartWidth/(mPlotList.size()-invalid);
		int[] colores = new int[6];
		if(serie==0){
			colores[0]=Color.argb(255,26,95,180);//Blue    (#1a5fb4)
			colores[1]=Color.argb(255,38,162,105);//Green   (#26a269)
			colores[2]=Color.argb(255,229,165,10);//Yellow  (#e5a50a)
			colores[3]=Color.argb(255,198,70,0);//Orange  (#c64600)
			colores[4]=Color.argb(255,97,53,131);//Violet  (#613583)
			colores[5]=Color.argb(255,99,69,44);//Brown   (#63452c)	
		}
		else{
			colores[0]=Color.argb(255,153,193,241);//Blue    (#99c1f1)
			colores[1]=Color.argb(255,143,240,164);//Green   (#8ff0a4)
			colores[2]=Color.argb(255,249,240,107);//Yellow  (#f9f06b)
			colores[3]=Color.argb(255,255,190,111);//Orange  (#ffbe6f)
			colores[4]=Color.argb(255,220,138,221);//Violet  (#dc8add)
			colores[5]=Color.argb(255,205,171,143);//Brown   (#cdab8f)
		}

		float yTop = mCanvas.getHeight();//coordenada Y más alta dibujada
		float yBase = chartBottom-linePos;
		float yacum = yBase-(mPlotList.get(0)-base)*scale;
		float x1 = leftMargin+strokeWidth;//alineación del eje Y
		// Same window start as startIndex, used to look up discontinuity flags in the full
		// mSpeedList.
		int xOffset = 0;
		if(zoom>1)
			xOffset = mSpeedList.size()/zoom*windowIndex;
		paint.setColor(colores[colorIndex]);
		paint.setAlpha(192);
		float y1 = yacum;
		float yBottom = 0f;//coordenada Y más baja dibujada

		// A valid sample draws a segment from the last valid point. A discontinuity draws nothing
		// and switches colour, so the next stretch joins on in a new colour.
		for(int i=1;i<axis;i++){
			value = mPlotList.get(i);
			if(mSpeedList.get(xOffset+i)!=-1.0f){
				float scaledValue = yBase-(value-base)*scale;
				float x2 = x1+wstep;
				mCanvas.drawLine(x1, y1, x2, scaledValue, paint);
				if (scaledValue>yBottom) yBottom = scaledValue;
				if (scaledValue<yTop) yTop = scaledValue;
				yacum += scaledValue;
				y1 = scaledValue;
				x1 = x2;
			}
			else{//valor inválido
				// Cycles through the six colours and stores the new colour as the starting colour
				// of every later window, so panning back can restore it. This only happens while
				// windowIndex+1 < 8.
				if(windowIndex + 1 < 8) { if (++colorIndex >= colores.length) colorIndex = 0; for (int j = windowIndex + 1; j < colorIndexes.length; j++) colorIndexes[j] = colorIndex;	}//información inválida se representa con otro color
				paint.setColor(colores[colorIndex]);
			}
		}
		// The average label sits at the mean drawn y, not at a scaled mean value.
		yacum/=axis;	
		// The zoom-1 extremes in y fix the whole-track label lines and the vertical extent of the
		// quartile gridlines in drawAxes.
		if(zoom==1)
		{
			if(serie==1) speedTop=yTop;
			else{
				altitudeTop = yBottom;
				altitudeBottom = yTop;
			}
		}

		String mLabel;
		paint.setColor(Color.BLACK);
		paint.setAlpha(255);
		if(serie==0){//altura
			mLabel = getResources().getString(R.string.maximum)+ " " + (int)(maxAltitude/altitudeFactor) +altitudeUnit;
			drawLabelLine(mLabel,leftMargin+padding,"LEFT",altitudeBottom);

			mLabel = getContext().getString(R.string.minimum)+ " " + (int)(minAltitude/altitudeFactor) +altitudeUnit;
			drawLabelLine(mLabel,leftMargin+padding,"LEFT",altitudeTop);

			// Texto de zoom
			mLabel = zoom == 1 ?
			getContext().getString(R.string.zoom) + zoom + "x" :
			getContext().getString(R.string.zoom) + zoom + "x  " + (windowIndex+1) + "/" + zoom;
			drawText(mLabel, chartWidth/2, altitudeBottom-4, "LETF", 2F);

			if(top-btm>2F)
				{
				if(altitudeTop-yBottom>2F)
					{
					// Window extremes are labelled only when they lie more than 2 px from the
					// whole-track lines, so labels do not overlap.
					mLabel = (int)(btm/altitudeFactor) +altitudeUnit;
					drawLabelLine(mLabel,(chartRight/2)+padding,"CENTER",yBottom);
					}

				if(yTop-altitudeBottom>2F)
				{
				mLabel = (int)(top/altitudeFactor) +altitudeUnit;
				drawLabelLine(mLabel,(chartRight/3)+padding,"CENTER",yTop);
				}
			}

			mLabel = getContext().getString(R.string.average) + " " + (int)(averageAltitude/altitudeFactor) +altitudeUnit;
		}
		else{//velocidad
			// máxima
			mLabel = String.format("%s %s", getResources().getString(R.string.maximum), formatSpeed(maxSpeedValue));
			drawLabelLine(mLabel, leftMargin+padding, "LEFT", speedTop);
			// Shows the window maximum only when its line differs from the whole-track maximum
			// line.
			if (yTop != speedTop) {
				mLabel = formatSpeed(maxspeed);
				drawLabelLine(mLabel,(chartRight/2)+padding,"CENTER",yTop);
			}	

			mLabel = String.format("%s %s", getContext().getString(R.string.average), formatSpeed(averageSpeed));
		}

		drawLabelLine(mLabel,chartRight,"RIGHT",yacum);
	}

	private void drawText(String text, float x, float y,String mode, float offset){	
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize+offset);
		if(mode.equalsIgnoreCase("CENTER")){
			paint.setTextAlign(Paint.Align.CENTER);
		}
		else if(mode.equalsIgnoreCase("LEFT"))
			paint.setTextAlign(Paint.Align.LEFT);
		else if(mode.equalsIgnoreCase("RIGHT"))
			paint.setTextAlign(Paint.Align.RIGHT);

		mCanvas.drawText(text, x, y, paint);
	}

	/**
	 * Each sample index is treated as one second. For example lastIndex 99, zoom 4, window 1: 99/4
	 * = 24, endIndex = round(48.5) = 49, startIndex = round(24.5) = 25, and the quartiles fall at
	 * 31, 37 and 43.
	 */
	private void drawAxes(){

		float labelStartY = chartBottom+labelOffset;
		paint.setColor(Color.BLACK);

		// Tramo activo en unidades absolutas del dataset
		float endIndex = Math.round((float)(lastIndex / zoom) * (windowIndex+1) + 0.5f);
		int firstIndex = Math.round(endIndex / zoom * windowIndex + 0.5f);
		int startIndex = (windowIndex > 0) ?
			Math.round((float)(lastIndex / zoom) * windowIndex + 0.5f) : firstIndex;

		// Cuartiles dentro del tramo
		float quarterSpan = (endIndex - startIndex) / 4f;
		float quarterPx1 = chartWidth * 0.25f;
		float quarterPx2 = chartWidth * 0.50f;
		float quarterPx3 = chartWidth * 0.75f;
		int quarter1  = Math.round(startIndex + quarterSpan);
		int quarter2  = Math.round(quarterSpan * 2f + startIndex);
		int quarter3  = Math.round(startIndex + quarterSpan * 3f);

		// Posición izquierda: "0" en el primer tramo, hora absoluta en los demás
		String leftTimeText;
		String leftAlign;
		if (windowIndex == 0) {
			leftTimeText = "0";
			leftAlign = "CENTER";
		} else {
			leftTimeText = formatTime(startIndex);
			leftAlign = "LEFT";
		}
		drawText(leftTimeText, leftMargin, labelStartY+2f, leftAlign,0);
		// etiquetas de tiempo por encima del eje
		drawText(formatTime(quarter1), quarterPx1, labelStartY+2f, "CENTER",0);
		drawText(formatTime(quarter2), quarterPx2, labelStartY+2f, "CENTER",0);
		drawText(formatTime(quarter3), quarterPx3, labelStartY+2f, "CENTER",0);
		drawText(formatTime(Math.round(endIndex)), chartWidth+leftMargin, labelStartY+2f, "RIGHT",0);

		// Distances are cumulative from the track start. Each span starts one index before the
		// previous boundary, so the step across that boundary is counted.
		labelStartY+=labelOffset;
		// Etiquetas de distancia
		float accumDist;
		if (windowIndex > 0) {
			accumDist = distanceBetween(0, startIndex);
			drawText(formatDistance(accumDist), leftMargin, labelStartY, "LEFT", 0);
		} else {
			accumDist = 0f;
		}

		accumDist += distanceBetween(startIndex - 1, quarter1);
		drawText(formatDistance(accumDist), quarterPx1, labelStartY, "CENTER", 0);

		accumDist += distanceBetween(quarter1 - 1, quarter2);
		drawText(formatDistance(accumDist), quarterPx2, labelStartY, "CENTER", 0);

		accumDist += distanceBetween(quarter2 - 1, quarter3);
		drawText(formatDistance(accumDist), quarterPx3, labelStartY, "CENTER", 0);

		float totalDistDisplay = zoom > 1
			? distanceBetween(0, Math.round(endIndex)) : totalDistance;
		// At zoom 1 this shows the distance passed to loadTrack instead of recomputing it from the
		// points.
		drawText(formatDistance(totalDistDisplay), chartWidth + leftMargin, labelStartY, "RIGHT", 0);

		paint.setColor(Color.WHITE);
		mCanvas.drawPoint(quarterPx1, chartBottom, paint);
		mCanvas.drawPoint(quarterPx2, chartBottom, paint);
		mCanvas.drawPoint(quarterPx3, chartBottom, paint);
		mCanvas.drawPoint(strokeWidth+chartWidth,chartBottom,paint);

		paint.setColor(Color.BLACK);
		paint.setAlpha(40);

		// líneas cuartiles de velocidad.
		mCanvas.drawLine(quarterPx1, chartBottom+strokeWidth, quarterPx1, speedTop, paint);
		mCanvas.drawLine(quarterPx2, chartBottom+strokeWidth, quarterPx2, speedTop, paint);
		mCanvas.drawLine(quarterPx3, chartBottom+strokeWidth, quarterPx3, speedTop, paint);
		mCanvas.drawLine(strokeWidth+chartWidth,chartBottom+strokeWidth,strokeWidth+chartWidth,speedTop,paint);

		// líneas cuartiles de altura.
		mCanvas.drawLine(quarterPx1, altitudeTop, quarterPx1, altitudeBottom, paint);
		mCanvas.drawLine(quarterPx2, altitudeTop, quarterPx2, altitudeBottom, paint);
		mCanvas.drawLine(quarterPx3, altitudeTop, quarterPx3, altitudeBottom, paint);
		mCanvas.drawLine(strokeWidth+chartWidth, altitudeTop, strokeWidth+chartWidth, altitudeBottom, paint);
	}

	/**
	 * Metric units switch to km above 9999 m, e.g. 12345 gives "12.3 km". Imperial units switch to
	 * miles above 4 mi and otherwise show yards, e.g. 1000 m gives "1093 yd". Zero or less shows
	 * "0 m" in both systems.
	 */
	private String formatDistance(float meters) {
		String label;
		String unit = " m";
		if (meters > 0) {
			if (unitSystem < 2) {
				if (meters > 9999) {
					label = String.format(Locale.getDefault(), "%.1f", meters / 1000f);
					unit = " km";
				} else {
					label = String.valueOf((int)meters);
				}
			} else {
				if (meters > 6437.376f) { // 4 mi
					label = String.format(Locale.getDefault(), "%.1f", meters / 1609.344f);
					unit = " mi";
				} else {
					label = String.valueOf((int)(meters / 0.9144f));
					unit = " yd";
				}
			}
		} else {
			label = "0";
		}
		return label + unit;
	}

	/**
	 * Callers pass km/h, and speedFactor turns that into mph. The 10 threshold is checked before
	 * the division, e.g. 8 km/h in imperial shows "5.0 mph".
	 */
	private String formatSpeed(float speedMs) {
		String speed2Show;
		if(speedMs > 10.0f)
			speed2Show = String.valueOf((int) (speedMs/speedFactor));
		else{
			float speed = speedMs/speedFactor;
			speed2Show = String.format(Locale.getDefault(),"%.1f",speed);
		}
		return speed2Show + speedUnit;
	}

	/**
	 * Hours appear only from 3600 s up: 125 gives "02:05" and 3725 gives "01:02:05".
	 */
	private String formatTime(int sample) {
		int hours = sample / 3600;
		String label;
		if (hours > 0) {
			label = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, (sample / 60) % 60, sample % 60);
		} else {
			label = String.format(Locale.getDefault(), "%02d:%02d", (sample / 60) % 60, sample % 60);
		}
		return label;
	}

	private void resetColorIndexes() {
		Arrays.fill(colorIndexes, 0);
	}

	private void drawLabelLine(String mLabel, float x, String align, float y){
		paint.setAlpha(40);
		mCanvas.drawLine(leftMargin,y,chartRight,y,paint);
		paint.setAlpha(255);
		drawText(mLabel,x,y-4,align,2F);
	}

	/**
	 * Must run before the first draw. Call it once per view: sizes are multiplied by density in
	 * place and the lists are appended to. averageSpeed treats len samples as seconds, e.g. 3000 m
	 * over 1200 samples gives 9 km/h.
	 */
	public void loadTrack(File f, String route, int sUnit, int len, float dist){
		unitSystem = sUnit;
		lastIndex = len-1;
		totalDistance = dist;
		if(unitSystem < 2)
		{
			altitudeUnit = " m";
			speedUnit = " km/h";
			altitudeFactor = 1.0f;
			speedFactor = 1.0f;
		}
		else
		{
			altitudeUnit = " ft";
			speedUnit = " mph";
			altitudeFactor = 0.3048f;
			speedFactor = 1.609344f;
		}

		// margenes ajustados
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		// Low-density screens get a 2 px base stroke before the density scaling below.
		if(density<=1.0f){
			strokeWidth = 2.0f;
			headerHeight = 32.0f;
		}
		else{
			headerHeight = 64.0f;
		}
		speedDivisor = 2.5f;
		strokeWidth *= density;
		textSize *= density;
		float border = 4.0f*density;//margen de los bordes
		labelOffset *= density;
		padding *= density;
		bottomMargin = bottomMargin*density;
		leftMargin = border;
		chartTop = border;
		chartRight = dm.widthPixels-border;
		chartWidth = chartRight-leftMargin;

		parseTrack(f,route);
		// calcular velocidad media(m/s) y convertir a km/h
		averageSpeed = (dist/len)*3.6f;
		// iniciar color de la primera ventana
		resetColorIndexes();
		// Pop-up informativo y breve de comportamiento táctil
		Toast.makeText(context, getContext().getString(R.string.touchHintZoom), Toast.LENGTH_LONG).show();
		Toast.makeText(context, getContext().getString(R.string.touchHintPan), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mCanvas = canvas;
		// Recomputed on every draw because it depends on the measured height.
		chartBottom = ((float)getMeasuredHeight())-bottomMargin;
		canvas.drawColor(Color.rgb(148, 148, 148));
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(Color.BLACK);

		// dibujar los ejes.		
		canvas.drawLine(leftMargin,chartTop,leftMargin,chartBottom,paint);//eje Y		
		canvas.drawLine(leftMargin,chartBottom,chartRight,chartBottom,paint);//eje X		
		// A track that loaded no samples leaves only the axes.
		if(mAltitudeList.isEmpty()) return;
		// The speed series is drawn first. Restoring ci lets the altitude series start the window
		// with the same colour.
		if(windowIndex==0)colorIndex=0;
		int ci = colorIndex;
		if(ServicioGPS.version>4){
			drawSeries(1);
		}
		colorIndex = ci;
		drawSeries(0);		
		drawAxes();
	}

	// recursos para la gestión de eventos de ratón	
	private boolean swipeRight, swipeLeft, swipeUp, swipeDown;
	private float lastX = 0.0F;
	private float lastY = 0.0F;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float currentX = event.getX();
		float currentY = event.getY();
		// Umbrales de desplazamiento escalados por la densidad de pantalla;
		// se intercambian en horizontal
		float STROKE_LENGTH = density*6.0f;
		float STROKE_SLOPE = density*12.0f;
		// In landscape the thresholds swap, so horizontal swipes need the longer move.
		if(getMeasuredHeight()<getMeasuredWidth())
		{
			STROKE_LENGTH = density*12.0f;
			STROKE_SLOPE = density*6.0f;
		}

		// lastX/lastY are updated on every event, so the first move is measured from the
		// touch-down point. On release, only one action runs, in the order up, down, left, right.
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:// el usuario empieza a tocar
				performClick();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaX = currentX-lastX;
				float deltaY = currentY-lastY;

				if (deltaX > STROKE_LENGTH){
					swipeRight = true;
				}
				else if (deltaX < -STROKE_LENGTH){
					swipeLeft = true;
				}
				else if (deltaY > STROKE_SLOPE){
					swipeDown = true;
				}
				else if (deltaY < -STROKE_SLOPE){
					swipeUp = true;
				}
				break;
			case MotionEvent.ACTION_UP:// el usuario deja de tocar
				if (swipeUp) {
					// swipeUp: zoom in + reiniciar ventana al inicio
					if(zoom < maxZoom && mPointList.size() > 16) {
						// Zoom goes 1, 2, 4, 8, and only when the track has more than 16 points.
						zoom *= 2;
						windowIndex = 0;
						colorIndex = 0;
						resetColorIndexes();
						invalidate();
					} else if(zoom == maxZoom) {
						Toast.makeText(context, getContext().getString(R.string.maxZoomReached) + " " + maxZoom + "x", Toast.LENGTH_LONG).show();
					}
					swipeUp = false;
				}
				else if (swipeDown) {
					// swipeDown: zoom out + reiniciar ventana al inicio
					if(zoom > 1) {
						zoom /= 2;
						windowIndex = 0;
						colorIndex = 0;
						resetColorIndexes();
						invalidate();
					}
					swipeDown = false;
				}
				else if (swipeLeft) {
					// swipeLeft: avanzar al siguiente tramo
					if (windowIndex < (zoom - 1)) {
						windowIndex++;
						invalidate();
					}
					swipeLeft = false;
				}
				else if (swipeRight) {
					// swipeRight: retroceder al tramo anterior
					if (windowIndex > 0) {
						windowIndex--;
						// Going back restores that window's recorded starting colour. Going
						// forward carries on from the colour where the previous window ended.
						colorIndex = colorIndexes[windowIndex];
						invalidate();
					}
					swipeRight = false;
				}
				// A diagonal swipe sets two flags; only one acts, and none carries over.
				swipeUp = swipeDown = swipeLeft = swipeRight = false;
				break;
		}
		lastX = currentX;
		lastY = currentY;
		return true;
	}

	@Override
	public boolean performClick(){
		super.performClick();
		return true;
	}


}
