package com.valnovia.podometrosport.free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;


public class GraficoBarras extends AppCompatActivity {

    private LinearLayout layout; //layout donde se pintara el grafico
    private int width;	//ancho de layout donde se pintara el grafico
    private int height;	//altura de layout donde se pintara el grafico
    private float originX; //coordenada x del origen del grafico
    private float barWidth;	//ancho de cada barra
    private float barX;	/*coordenada x para cada barra, se calcula en base al ancho de cada barra
     y el numero de barras a representar*/
    private float margin; //margen donde se aplicara los valores
    private Paint paint;
    private Canvas canvas;
    private float textSize=12; //tamano del texto
    private float unitFactor; //factor de conversion de unidades
    private String unitLabel; //String de representacion de valores en el grafico

    /**
     * This fixes the size of the total arrays and the number of bars drawn.
     */
    private final int dayCount=7; //indica el numero de elemento para cada periodo de tiempo
    private final List records=new ArrayList<>();
    private final float[] yearTotals=new float[dayCount];/*representa el total de cada periodo: por año*/
    private final float[] monthTotals=new float[dayCount];			/*por mes*/
    private final float[] dayTotals=new float[dayCount];				/*y por dia*/

    private final StringBuilder saveBuffer=new StringBuilder();
    /**
     * Set when the records differ from the cache file. onPause checks it.
     */
    private boolean dirty=false;
    private List dayStats; //almacena el dia del año, mes, año y distancia de cada entrenamiento
    private boolean firstLoad=true;

    public GraficoBarras(){}


    /**<p>Verifica si la cache es valida. Para ser valida el numero de entrenamientos
     *  registrados ha de ser igual al numero de archivos de entrenamiento. Lo segundo que
     *  debe cumplirse es que el archivo cache no este vacio. En caso contrario este es
     *  eliminado.</p>
     * @return true si la cache es valida
     */
    private boolean isCacheValid() {
        int toAdd=0;
        String[] files=FileUtils.listFiles(getExternalFilesDir(null));
        if (files!=null){
            for (String file:files){
                if(!file.contains("temporal.2")
                        && file.contains(".2"))
                    toAdd++;
            }
            /*si el numero de entrenamientos registrados es igual al numero de archivos de entrenamiento*/
            toAdd=toAdd!=records.size()?1:0;
        }
        else
            toAdd=1;
        // File.length() is 0 both for a missing file and for an empty one, so either case marks
        // the cache as stale.
        int stale=new File(getExternalFilesDir( null), "cache").length()==0?1:0;
        //si cache es valido
        if ((stale | toAdd) == 0)
            return true;
            //borramos la cache
        else{
            // Deleting the cache makes the next load rebuild it from the activity files.
            FileUtils.deleteFile(getExternalFilesDir(null), "cache");
            return false;
        }
    }

    /**
     * carga los entrenamientos desde la ultima vez que uso la app
     * leyendo los datos desde el archivo cache
     */
    private void loadRecordsFromCache(){
        final String cache=readFirstLine("cache");
        //separa el contenido en campos
        String[] fields=cache.split(",");
        // get time in text, in your time zone
        DateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.getDefault());
        /* 8 campos por cada registro de entrenamiento; el primer campo se ignora */
        int topIndex=fields.length;
        // A cache with seven fields or fewer, including the single field from an empty read, is
        // dropped. Because it is deleted, loadData finds it invalid and loads the activity files.
        if (topIndex<=dayCount){
            records.clear();
            FileUtils.deleteFile(getExternalFilesDir( null), "cache");
            return;
        }
        // Field 0 is skipped. After it, each record takes 8 fields: name, type, distance in
        // meters, max speed, walk seconds, run seconds, date, calories. For example, 17 fields
        // give records at i=1 and i=9.
        for (int i = 1; i < topIndex; i += 8) {
            ActivityEntry rec=new ActivityEntry();
            //solo se cargan los registros cuyo segundo campo vale 6
            if (Integer.parseInt(fields[i+1])==6){
                try {
                    rec.date=df.parse(fields[i + 6]);
                }catch(java.text.ParseException ex){
                    // The second attempt strips every dot from the date text before parsing again.
                    // If that also fails, the current time is used so the record is still kept.
                    String s = fields[i+6].replace(".","");
                    try {
                        rec.date=df.parse(s);
                    } catch (java.text.ParseException exc) {
                        rec.date=new Date();
                    }
                }
                try {
                    //lo guardamos en la estructura de datos
                    rec.name=fields[i];
                    // Distances are stored in meters and kept in memory in the user's unit. For
                    // example, 5000 / 1000 gives 5 km. onPause multiplies by the factor again
                    // before writing.
                    rec.distance=Float.parseFloat(fields[i + 2])/unitFactor;
                    rec.maxspeed=Float.parseFloat(fields[i + 3]);
                    rec.duracionandando=Integer.parseInt(fields[i + 4]);
                    rec.duracioncorriendo=Integer.parseInt(fields[i + 5]);
                    rec.calories=Float.parseFloat(fields[i + 7]);
                    rec.averageSpeed=rec.distance*unitFactor/(rec.duracionandando+rec.duracioncorriendo)*3.6f;
                    records.add(rec);
                }catch(java.lang.NumberFormatException ex){
                    Toast.makeText(getBaseContext(), getString(R.string.number_format_error), Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }
    /**
     * carga los entrenamientos desde un archivo
     *
     * @param file archivo con los datos de un entrenamiento*/
    private void loadRecordFromFile(String file){
        // leemos la primera linea del entrenamiento
        final String activity=readFirstLine(file);
        //separamos los campos por comas
        String[] fields=activity.split(",");
        //si hay suficientes campos
        if (fields.length>=7){
            ActivityEntry rec=new ActivityEntry();
            try {
                // Drops the last two characters of the file name, which for a name ending in ".2"
                // removes that suffix.
                rec.name=file.substring(0, file.length() - 2);
                rec.distance=Float.parseFloat(fields[1])/unitFactor;
                rec.maxspeed=Float.parseFloat(fields[2]);
                rec.duracionandando=Integer.parseInt(fields[3]);
                rec.duracioncorriendo=Integer.parseInt(fields[4]);
                rec.averageSpeed= rec.distance*unitFactor/ (rec.duracionandando + rec.duracioncorriendo) *3.6f;
                rec.calories=Float.parseFloat(fields[6]);
                // get time in text, in your time zone
                DateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.getDefault());
                /*Convertir en fecha*/
                try{				// trying to convert date without points in excess
                    rec.date=df.parse(fields[5]);
                    /*guardamos el entrenamiento leido*/
                    records.add(rec);				// saving data to be used by graphic functions
                }catch(java.text.ParseException ex){
                    String s = fields[5].replace(".","");
                    try {			// trying to convert date with points in excess
                        rec.date = df.parse(s);
                        /*guardamos el entrenamiento leido*/
                        records.add(rec);
                    }catch (java.text.ParseException exc){
                        rec.date=new Date();
                        records.add(rec);		// saving data even if there is not date available
                    }
                }
            }catch(java.lang.NumberFormatException ex){
                Toast.makeText(getBaseContext(), getString(R.string.number_format_error), Toast.LENGTH_LONG).show();
            }
        }

    }

    //carga los entrenamientos y calcula los totales de cada periodo
    private void loadData(){
        //cache no valida
        boolean invalid=true;
        if(FileUtils.fileExists(getExternalFilesDir(null), "cache")) {
            loadRecordsFromCache();
            // Runs before the validity check, so removing a duplicate lowers records.size() before
            // it is compared with the file count.
            removeDuplicateLatest();
            if(isCacheValid())
                invalid=false;
            else
                records.clear();

        }
        //si cache no valida, se carga desde los archivos de entrenamiento
        if(invalid) {
            String[] files = FileUtils.listFiles(getExternalFilesDir(null));
            // Checking if there is SD Card Mounted
            if (!isStorageMounted())
                return;
            // Loading from the files marks the list as changed, so onPause writes a fresh cache.
            if (files.length > 0)
                dirty = true;
            /*cada archivo representa un entrenamiento*/
            for (String file : files) {
                if (file.contains(".2") && !file.contains("temporal.2"))
                    loadRecordFromFile(file);
            }
            //clasificamos los record por fecha (mas antiguo primero)
            ActivityEntry.sortMode=0;
            Collections.sort(records);
        }
        //orden descendente
        Collections.reverse(records);
        accumulateYearTotals();
    }

    /**borra el contenido del canvas*/

    private void refreshCanvas(){
        // Bitmap.createBitmap throws on a zero size, so nothing is drawn until the layout has been
        // measured.
        if(width==0 || height==0)
            return;

        // creamos un bitmap donde se pintara el grafico
        Bitmap canvasBitmap=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // literalmente en nuestro canvas, con todo el bitmap de dibujo
        canvas = new Canvas(canvasBitmap);

        //establece la vista
        layout.setBackground(new BitmapDrawable( getApplicationContext().getResources(),canvasBitmap));
    }

    /**obtiene los dias correspondientes a los ultimos siete dias (incluyendo el dia actual),
     *
     * @return days array de enteros con los ultimos siete dias
     */
    private int[] lastSevenDaysOfMonth() {
        int[] days = new int[dayCount];
        // Get todays date
        Calendar todayDate = Calendar.getInstance();
        int dayOfMonth=todayDate.get(Calendar.DAY_OF_MONTH);

        days[6]=dayOfMonth;
        // Generate dates of the last seven days
        for (int i=5; i>=0; i--) {
            // Calendar.add rolls the month and the year back as needed, so days crossing a month
            // boundary come out right. For example, 29,30,31,1,2,3,4.
            todayDate.add(Calendar.DAY_OF_YEAR, -1);
            dayOfMonth=todayDate.get(Calendar.DAY_OF_MONTH);
            days[i]=dayOfMonth;
        }

        return days;
    }

    /**obtiene el dia del año de los ultimos siete dias, incluyendo el dia actual.
     * La ultima posicion guarda el indice donde cambia el año (-1 si no cambia)
     *
     * @return days array de enteros con los ultimos siete dias del año
     */
    private int[] lastSevenDaysOfYear() {
        // Eight slots: days[0..6] run from six days ago to today, and days[7] holds the index
        // where the year changes. For example, if today is January 2, days is 363(or 364), 364,
        // 365, 1, 2 at the end, and days[4] is December 31, so days[7] is 4. On January 7 only
        // days[0] is December 31, so days[7] is 0; without a year change it is -1.
        int[] days = new int[8];
        // Get todays date
        Calendar todayDate = Calendar.getInstance();
        int year=todayDate.get(Calendar.YEAR);
        int d = todayDate.get(Calendar.DAY_OF_YEAR);
        int prev=-1;

        days[6]=d;
        // Generate dates of the last seven days
        for (int i=5; i>=0; i--) {
            todayDate.add(Calendar.DAY_OF_YEAR, -1);
            d=todayDate.get(Calendar.DAY_OF_YEAR);
            days[i]=d;
            int tmp=todayDate.get(Calendar.YEAR);
            if (tmp!=year){
                year=tmp;
                prev=i;
            }
        }
        days[7]=prev;

        return days;
    }



    /**dibuja el grafico dependiendo del activerButton
     *
     * @param activeButton identificador del boton pulsado
     */
    private void drawChart(int activeButton) {
        //el margen es la decima parte del lado menor
        if(width>height)
            margin=(height/10);
        else
            margin=(width/10);
        //el origen del eje x coincide con el margen inicial
        originX=margin;

        float whiteStroke, textIncrement, spacing, gap;
        // si la anchura y la altura son suficientes consideramos la resolucion como Hi-res
        if(width >= 480 && height >= 480) {
            spacing = 28.f;
            textIncrement = 4.f;
            whiteStroke = 4.f;
            gap = 10;
        }else{ // considera la configuracion como Low-res
            /*valores optimizados para que el display de 320x480 pueda mostrar las barras y los
             * valores de cada barra*/
            margin = originX+5;
            spacing = 14.f;
            gap = 4;
            textIncrement = whiteStroke = 2.f;
        }

        // Plot height. For example, a height of 800 with a margin of 80 leaves 600 px.
        float h=height-2.5f*margin;
        // Seven bars and seven gaps share the width inside the margins. For example, (480-96-70)/7
        // is about 44.9 px with a margin of 48 and a gap of 10.
        barWidth = (width-(2*margin)-(gap*dayCount))/dayCount;

        paint.setColor(Color.BLUE);
        /*tipo de datos mostrados: distancia recorrida*/
        drawText(unitLabel, originX, margin-spacing, "CENTER",textIncrement);
        //color negro
        paint.setColor(Color.parseColor("#0C0C0C"));
        paint.setStrokeWidth(whiteStroke);
        canvas.drawLine(originX, height-margin, width-originX, height-margin, paint);
        // Y-axis
        canvas.drawLine(originX, height-margin, originX, margin, paint);

        Calendar todayDate = Calendar.getInstance();
        // etiquetas de cada periodo
        int[] list = new int[dayCount];
        if (activeButton==0)
            list=lastSevenDaysOfMonth();
        else if (activeButton==1)
            list=lastSevenMonths();
        else if (activeButton==2) {
            int year=todayDate.get(Calendar.YEAR);
            for (int i=6; i>=0; i--) {
                // list[6] is the current year and list[0] is six years earlier, matching the
                // positions in yearTotals.
                list[i]=year--;
            }
        }
        float max=0;
        float val;
        //calculamos el maximo valor para el que vamos a reprensentar un grafico
        if (activeButton==0) {
            for(float v:dayTotals)
                if(v>max)
                    max=v;
        }
        else if (activeButton==1) {
            for(float v:monthTotals)
                if(v>max)
                    max=v;
        }
        else if (activeButton==2) {
            for(float v:yearTotals)
                if(v>max)
                    max=v;
        }
        /*factor de escala en pixeles para calcular la altura de cada barra*/
        float hmul = h/max;
        if(hmul>h)
            hmul=h/2;

        // max+1 makes the top label reach past the tallest bar.
        drawAxisLabels(max+1, hmul);

        drawGridLines((int)max+1, hmul);
        /*Si  hay un objetivo lo representamos */
        float goal=ServicioGPS.distanciaAviso;
        if(goal>0) {
            //convertimos a la unidad definida por el usuario
            goal /= unitFactor;
            // The goal is taken as a daily distance in meters. For example, 5000 m is 5 km a day,
            // 150 a month and 1825 a year.
            if (activeButton == 1)			/*goal x month*/
                goal *= 30;
            else if (activeButton == 2)		/*goal x year*/
                goal *= 365;
            // The goal line is drawn only when it falls below the tallest bar, which keeps it
            // inside the plot.
            if(goal<max) {
                val = (height-margin) - goal * hmul;
                paint.setColor(ContextCompat.getColor(getBaseContext(), R.color.goal_line));
                canvas.drawLine(originX, val, width - originX, val, paint);
                drawText(getString(R.string.goal), width-originX, val-10, "CENTER",textIncrement);
            }
        }

        // day of week
        int dayOfWeek = todayDate.get(Calendar.DAY_OF_WEEK);
        //creamos un array con los dias de la semana
        String[] weekDays={getString(R.string.sunday), getString(R.string.monday),
                getString(R.string.tuesday), getString(R.string.wednesday),
                getString(R.string.thursday), getString(R.string.friday),
                getString(R.string.saturday)
        };
        //creamos un array con los meses
        String[] months={getString(R.string.january),getString(R.string.february),
                getString(R.string.march),getString(R.string.april),
                getString(R.string.may),getString(R.string.june),
                getString(R.string.july),getString(R.string.august),
                getString(R.string.september),getString(R.string.october),
                getString(R.string.november),getString(R.string.december)};

        //coordenada x para el primer de barra
        barX = originX+gap;
        //coordenada y para la base de la barra
        float barY = height-margin;
        // dataset zero data
        if(max==0)
            Toast.makeText(getBaseContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
        float barH;
        String text;
        paint.setColor(Color.BLUE);
        //dibuja 7 barras en el grafico
        for (int i=0; i<dayCount; i++) {
            // Incrementing before use makes bar 0 six days ago and bar 6 today. For example, if
            // today is Wednesday (4), the bars start on Thursday (5). DAY_OF_WEEK counts Sunday as
            // 1, which is why the index below is dayOfWeek-1.
            dayOfWeek++;
            if(dayOfWeek>7)
                dayOfWeek=1;
            // daily data
            if (activeButton==0) {
                /*leyenda con el dia de la semana */
                drawText(weekDays[(dayOfWeek-1)], barX+barWidth/2.0f, barY+(margin/2.0f)-6, "CENTER",textIncrement);
                /*numero que referencia el dia del mes*/
                drawText(String.valueOf(list[i]), barX+barWidth/2.0f, barY + margin - 8, "CENTER",textIncrement);
                // barH = distancia * h/max
                barH = dayTotals[i]*hmul;
                /*valor de la barra*/
                text=String.format(Locale.getDefault(),"%.1f",dayTotals[i]);
                /*dibuja la barra*/
                drawBar(barH, "#0D6F0C",text);
            }
            // monthly data
            else if (activeButton==1) {
                // list holds zero-based Calendar.MONTH values, so they index the month names
                // directly.
                drawText(months[list[i]], barX+barWidth/2.0f, barY+(margin/2.0f)-6, "CENTER",textIncrement);
                text=String.format(Locale.getDefault(),"%.1f",monthTotals[i]);
                barH = monthTotals[i]*hmul;
                drawBar(barH, "#0D6F0C",text);
            }
            // yearly data
            else if (activeButton==2) {
                drawText(String.valueOf(list[i]), barX+barWidth/2.0f, barY+(margin/2.0f)-6, "CENTER",textIncrement);
                text=String.format(Locale.getDefault(),"%.1f",yearTotals[i]);
                barH = yearTotals[i]*hmul;
                drawBar(barH, "#0D6F0C",text);
            }

            // update bar position
            barX += (barWidth+gap);
        }
    }

    /**dibuja una barra
     *
     * @param h altura de la barra
     * @param c color de la barra
     * @param val valor numerico de representacion en la barra
     */
    private void drawBar(float h,String c,String val) {
        // Bars of zero or negative height are skipped along with their value label.
        if (h>0) {
            paint.setColor(Color.parseColor(c));
            // setColor resets the alpha, so the alpha must be set after it.
            paint.setAlpha(192);			/*translucid bar*/
            canvas.drawRect(barX, (height-margin-h), barX+barWidth, height-margin, paint);
            paint.setColor(Color.BLUE);
            drawText(val,barX + barWidth / 2.0f,(height - margin - h) - margin / 3.0f,"CENTER",4);
            paint.setAlpha(255);
        }
    }
    /**dibuja las lineas de grilla horizontales

    (aqui txt es el nivel de lineas horizontales*/
    private void drawGridLines(int txt, float hmul) {
        int inc = 1;
        // Integer step: txt 20 gives step 2, so lines fall at 1,3,...,19, level with the axis
        // labels.
        if(txt > 7)
            inc = txt/7;
        paint.setColor(Color.BLACK);
        for (int i=1; i<txt; i+=inc) {
            float val=(height-margin)-(i*hmul);
            canvas.drawLine(originX, val, width-originX, val, paint);
        }
    }

    /*dibuja los valores*/
    private void drawText(String txt, float x, float y, String align,float f){
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize+f);
        // An unknown align value keeps the alignment from the previous call.
        if(align.equalsIgnoreCase("CENTER"))
            paint.setTextAlign(Paint.Align.CENTER);
        else if(align.equalsIgnoreCase("LEFT"))
            paint.setTextAlign(Paint.Align.LEFT);
        else if(align.equalsIgnoreCase("RIGHT"))
            paint.setTextAlign(Paint.Align.RIGHT);
        if(txt==null)
            txt = "";

        canvas.drawText(txt, x, y, paint);
    }
    /**dibuja los valores sobre el eje y

    (aqui max es el maximo valor obtenido y hmul es el factor multiplicativo de cada barra*/
    private void drawAxisLabels(float max, float hmul) {
        float inc = 1;
        paint.setColor(Color.BLUE);
        if(max > 7)
            inc = (max/7.0f);

        // The cast truncates each step. For example, with max 20 the step is about 2.86, but the
        // labels come out as 1,3,5,...,19.
        for(int i = 1; i < max; i=(int)(i+inc)) {
            float val=(height-margin)-(i*hmul);
            drawText(String.valueOf(i), originX-10, val, "RIGHT",4);
        }
    }

    private void removeDuplicateLatest(){
        if(firstLoad) {
            firstLoad=false;
            int topIndex=records.size()-1;
            // With fewer than two records there is nothing to compare, and the loop below does not
            // run.
            String last=topIndex>0?((ActivityEntry)records.get(topIndex)).name:"";
            boolean exists=false;
            int index=0;
            // Checking if already exists this name in the list of established records
            for (int i=0; i<topIndex; i++){
                // already exists, must be removed
                if (((ActivityEntry)records.get(i)).name.equals(last)){
                    exists=true;
                    index=i;
                    break;
                }
            }
            if (exists){
                records.remove(index);
                // Marks the list as changed so onPause rewrites the cache without the duplicate.
                dirty=true;
            }
        }
    }

    /**<p>Comprueba si hay acceso de lectura y escritura al almacenamiento del dispositivo</p>
     * @return true si el almacenamiento está montado y es accesible
     */
    private boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void onWeekButtonClick(View v){
        refreshCanvas();
        drawChart(0);		// daily data
    }

    private void onMonthButtonClick(View v){
        refreshCanvas();
        drawChart(1);		// monthly data
    }

    private void onYearButtonClick(View v){
        refreshCanvas();
        drawChart(2);		// yearly data
    }

    /**
     * Runs on every global layout pass: it reads the size again and redraws the weekly view.
     */
    private void onLayoutReady(){
        width=layout.getMeasuredWidth();
        height=layout.getMeasuredHeight();
        refreshCanvas();
        drawChart(0);		// daily data, weekly mode
    }

    /**<p>Returns first line in a text file, or an empty string on error.</p>
     * @param filename file to read the content
     * @return first line of text
     */
    private String readFirstLine(String filename) {
        BufferedReader br=null;
        String line = "";
        try {
            File f=new File(getExternalFilesDir( null), filename);
            br = new BufferedReader(new InputStreamReader(Files.newInputStream(f.toPath())));
            // A missing file, a read error or an empty file all yield "", which split turns into
            // one empty field.
            if((line = br.readLine()) == null)
                line = "";
        } catch (IOException ex) {
        }finally {
            if(br!=null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // A failure on close also discards a line that was already read.
                    line = "";
                }
            }
        }
        return line;
    }


    private void buildDayStats(){
        dayStats=new ArrayList();
        Iterator iterator=records.iterator();
        while(iterator.hasNext()){
            ActivityEntry entry=(ActivityEntry)iterator.next();
            Calendar cal= Calendar.getInstance();
            cal.setTime(entry.date);
            StepRecord dayStat=new StepRecord();
            // month is zero-based: January is 0.
            dayStat.dayOfYear=cal.get(Calendar.DAY_OF_YEAR);
            dayStat.month=cal.get(Calendar.MONTH);
            dayStat.year=cal.get(Calendar.YEAR);
            dayStat.distance=entry.distance;
            dayStats.add(dayStat);
        }
    }
    /**<p>Stores the daily totals of the last seven days, also when they span two years</p>
     *
     * @param currentYear
     *            current year
     */
    private void accumulateDayTotals(int currentYear,int[] days){
        // When overlapIndex is not -1, indices 0..overlapIndex hold previous-year day numbers and
        // the rest hold current-year ones. The year must be checked because day numbers repeat
        // every year.
        int overlapIndex=days[7];
        if(overlapIndex<0) {
            Iterator<StepRecord> iterator = dayStats.iterator();
            while (iterator.hasNext()) {
                StepRecord item = iterator.next();
                // collecting data for the current year
                if (item.year == currentYear) {
                    // first day
                    if (item.dayOfYear == days[6])
                        dayTotals[6] += item.distance;
                        // second day
                    else if (item.dayOfYear == days[5])
                        dayTotals[5] += item.distance;
                        // third day
                    else if (item.dayOfYear == days[4])
                        dayTotals[4] += item.distance;
                        // fourth day
                    else if (item.dayOfYear == days[3])
                        dayTotals[3] += item.distance;
                        // fifth day
                    else if (item.dayOfYear == days[2])
                        dayTotals[2] += item.distance;
                        // sixth day
                    else if (item.dayOfYear == days[1])
                        dayTotals[1] += item.distance;
                        // seventh day
                    else if (item.dayOfYear == days[0])
                        dayTotals[0] += item.distance;
                }
            }
        }else {
            Iterator<StepRecord> iterator = dayStats.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                StepRecord item = iterator.next();
                // collecting data for the current year -1 (year overlapping)
                if (item.year == currentYear - 1) {
                    index = 0;
                    while (index <= overlapIndex) {
                        if (item.dayOfYear == days[index]) {
                            dayTotals[index] += item.distance;
                        }
                        index++;
                    }
                }
                // collecting data for the current year
                if (item.year == currentYear) {
                    // Index overlapIndex is scanned for both years. Only a previous-year record
                    // can match it, because it holds the last day number of that year.
                    index = overlapIndex;
                    while (index < (days.length - 1)) {
                        if (item.dayOfYear == days[index]) {
                            dayTotals[index] += item.distance;
                        }
                        index++;
                    }
                }
            }
        }
    }

    /**<p>Stores the monthly totals of the last seven months, also when they span two years</p>
     *
     * @param currentYear
     *            current year
     */
    private void accumulateMonthTotals(int currentYear,int[] months){
        int overlapIndex=months[7];
        if(overlapIndex==0) {
            Iterator<StepRecord> iterator = dayStats.iterator();
            while (iterator.hasNext()) {
                StepRecord item = iterator.next();
                // collecting data for the current year
                if (item.year == currentYear) {
                    // seventh month
                    if (item.month == months[6])
                        monthTotals[6] += item.distance;
                        // sixth month
                    else if (item.month == months[5])
                        monthTotals[5] += item.distance;
                        // fifth month
                    else if (item.month == months[4])
                        monthTotals[4] += item.distance;
                        // fourth month
                    else if (item.month == months[3])
                        monthTotals[3] += item.distance;
                        // third month
                    else if (item.month == months[2])
                        monthTotals[2] += item.distance;
                        // second month
                    else if (item.month == months[1])
                        monthTotals[1] += item.distance;
                        // first month
                    else if (item.month == months[0])
                        monthTotals[0] += item.distance;
                }
            }
        }else {
            Iterator<StepRecord> iterator = dayStats.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                StepRecord item = iterator.next();
                // collecting data for the current year -1 (year overlapping)
                if (item.year == currentYear - 1) {
                    index = 0;
                    // Strictly below overlapIndex, because months[overlapIndex] is January of the
                    // current year.
                    while (index < overlapIndex) {
                        if (item.month == months[index]) {
                            monthTotals[index] += item.distance;
                        }
                        index++;
                    }
                }
                // collecting data for the current year
                if (item.year == currentYear) {
                    index = overlapIndex;
                    while (index < (months.length - 1)) {
                        if (item.month == months[index]) {
                            monthTotals[index] += item.distance;
                        }
                        index++;
                    }
                }
            }
        }
    }

    /**
     * The total arrays are zeroed only when the activity is created, so every call adds on top of
     * the earlier sums.
     */
    private void accumulateYearTotals() {
        buildDayStats();
        // Get todays date, year and month
        Calendar todayDate = Calendar.getInstance();
        // current year
        int currentYear=todayDate.get(Calendar.YEAR);
        // last seven months
        int[] months=lastSevenMonths();
        // last seven days of a year
        int[] days=lastSevenDaysOfYear();

        // stores the monthly totals
        accumulateMonthTotals(currentYear,months);

        // stores the daily totals
        accumulateDayTotals(currentYear, days);
        Iterator<StepRecord> iterator=dayStats.iterator();
        // stores the yearly totals
        while(iterator.hasNext()) {
            StepRecord item = iterator.next();
            // year 0 (today's year)
            if(item.year==currentYear)
                yearTotals[6]+=item.distance;
            // year -1 (todays year - 1)
            else if(item.year==(currentYear-1))
                yearTotals[5]+=item.distance;
            // year -2 (todays year - 2)
            else if(item.year==(currentYear-2))
                yearTotals[4]+=item.distance;
            // year -3
            else if(item.year==(currentYear-3))
                yearTotals[3]+=item.distance;
            // year -4
            else if(item.year==(currentYear-4))
                yearTotals[2]+=item.distance;
            // year -5
            else if(item.year==(currentYear-5))
                yearTotals[1]+=item.distance;
            // year -6
            else if(item.year==(currentYear-6))
                yearTotals[0]+=item.distance;
        }

    }

    /**
     * <p>
     * Calcula las últimas siete meses, incluyendo el mes actual
     * </p>
     * @return months array de enteros con los ultimos siete meses
     */
    private int[] lastSevenMonths() {
        // Get todays date
        Calendar todayDate=Calendar.getInstance();
        // Eight slots: months[0..6] run from six months ago to the current month, and months[7]
        // holds the index of January. For example, if the current month is March (2), months is
        // 8,9,10,11,0,1,2 and months[7] is 4.
        int[] months=new int[8];
        int i;
        // Generate months of the last seven months
        for (i=6; i>=0; i--) {
            int month=todayDate.get(Calendar.MONTH);
            months[i]=month;
            todayDate.add(Calendar.MONTH,-1);
        }
        // year overlapping
        int index=0;
        // The loop starts at 1, so January at index 0 leaves months[7] at 0. That is correct,
        // because then every month shown is in the current year.
        for (i=1; i<7; i++) {
            if(months[i]==0)
                index=i;
        }
        months[7]=index;
        return months;
    }

    /**crea el grafico
     *
     * @param savedInstanceState
     *            bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bar_chart);

        layout=findViewById(R.id.chart_layout);
        // elementos de navegacion
        Button weekButton=findViewById(R.id.week_button);
        Button monthButton=findViewById(R.id.month_button);
        Button yearButton=findViewById(R.id.year_button);
        weekButton.setOnClickListener(v -> onWeekButtonClick(v));
        monthButton.setOnClickListener(v -> onMonthButtonClick(v));
        yearButton.setOnClickListener(v -> onYearButtonClick(v));
        paint=new Paint();
        paint.setStyle(Paint.Style.FILL);
        // Scales the base text size to the screen density. For example, 12 at density 2.0 becomes
        // 24 px.
        final float scale=getResources().getDisplayMetrics().density;
        /*correcion para que se adapte a distintas densidades*/
        textSize *= scale;
        // unidad de distancia segun la configuracion del usuario
        String rate=ServicioGPS.sistema<2?"km":"mi";
        // The number of meters in a kilometer or in a mile. unitSystem values below 2 select
        // kilometers.
        unitFactor=ServicioGPS.sistema<2?1000.0f:1609.344f;
        unitLabel=rate;
        // parse previously stored data
        loadData();
        // color inicial del pincel
        paint.setColor(Color.parseColor("#CD5C5C"));
        // dibuja el grafico cuando el layout tiene su tamaño
        layout.getViewTreeObserver().addOnGlobalLayoutListener(() -> onLayoutReady());

    }

    /**<p>Called when the activity is paused. Here we store the loaded records in the cache
     * file. This way we don't need to parse every activity file each time the chart is opened.</p>
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(dirty) {
            dirty=false;
            String temp;
            // order by date
            ActivityEntry.sortMode=0;
            Collections.sort(records);
            int topIndex=records.size();

            // saving data to a local file
            for (int i=topIndex-1; i>=0; i--) {
                // restoring the distance in meters
                ((ActivityEntry)records.get(i)).distance*=unitFactor;
                temp=((ActivityEntry)records.get(i)).toCsv();
                saveBuffer.append(temp);
            }
            // With no records, the existing cache is left as it is.
            if (topIndex>0)
                FileUtils.writeFile(getExternalFilesDir( null), "cache", saveBuffer.toString(), false);
            // Cleared so the next pause does not append the old text again.
            saveBuffer.setLength(0);

        }
    }
}
