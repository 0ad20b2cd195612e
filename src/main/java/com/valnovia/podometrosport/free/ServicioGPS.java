/*
 * A foreground, bound service records a GPS track and reports live totals to a client over a
 * Messenger pair. Each fix passes through onLocationChanged, which checks the signal, applies
 * auto-pause, and updates the shared TrackStats object. For counted fixes it also adds distance
 * and calories, and appends a coordinate sample to a text buffer that is flushed to a file named
 * after the track. The client drives recording with integer codes in handleMessage, and mensajear
 * answers with that same TrackStats instance. A per-track summary is kept in a ".2" file, and
 * onDestroy renames and zips the finished track and appends its summary to "cache".
 */
package com.valnovia.podometrosport.free;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class ServicioGPS extends Service implements Handler.Callback, LocationListener, TextToSpeech.OnInitListener {

	/**
	 * Wraps a Handler bound to this service. Its binder is what onBind returns, so client messages
	 * land in handleMessage.
	 */
	private Messenger mService;
	/**
	 * Set from replyTo when code 0 arrives and cleared on code 1. mensajear sends nothing while it
	 * is null.
	 */
	private Messenger mClient;
	private boolean mClientConnected = false;
	private LocationManager lm = null;
	/**
	 * Static weight factor multiplied by a per-speed coefficient for each counted fix to
	 * accumulate calories.
	 */
	public static float peso;
	/**
	 * Metres accumulated over counted fixes only. mensajear copies it into trackSample.distancia
	 * before each send.
	 */
	private float distancia = 0f;
	/**
	 * One instance, reused for the whole service life. Every reply carries this same object as
	 * Message.obj rather than a copy.
	 */
	private final TrackStats trackSample = new TrackStats();
	/**
	 * Timer ticks left before a missing-signal alert. Each fix resets it to 5, and with a step of
	 * 1 every 2-second tick, about 10 seconds without a fix triggers the alert.
	 */
	private int contadorTiempo = 5;
	/**
	 * Number of upcoming fixes that only seed the previous coordinate. It is set back to 1 on a
	 * new track and on code 5, so no distance is measured across a gap.
	 */
	private int sumatoria = 1;
    private PowerManager.WakeLock wl;

	// LINEAS PARA EL TRACK
	private final StringBuilder trackBuff = new StringBuilder();
	/**
	 * True once a sample has been appended since the last segment close. segmentClosed writes its
	 * end marker only in that case.
	 */
	private boolean empiezaLinea = false;
	/**
	 * Distance in metres at which the next lap announcement fires. Example: with salto 1000 and a
	 * start at 0 m, announcements fire at 1000, 2000 and so on.
	 */
	private float distanciaSiguienteAviso = 1000f;
	/**
	 * Lap length in metres, set at code 4: 1609.344 when sistema is above 1, otherwise 1000.
	 */
	private float salto = 1000f;
	/**
	 * Total sample count, counted plus paused, at the last lap boundary. The current lap time is
	 * the difference from it.
	 */
	private int tiempoMuestras = 0;
	/**
	 * Speed of the last valid moving fix. The next counted fix averages its speed with this one.
	 */
	private float velocidadAnterior;
    /**
     * The alert flags and thresholds below are loaded from preferences in onCreate. Each flag is
     * cleared once its alert is spoken, so every alert fires at most once.
     */
    public static boolean avisoDistancia;
    public static boolean avisoCalorias;
    public static boolean avisoTiempo;
    public static float distanciaAviso;
    public static int caloriasAviso;
    public static int segundosAviso;
    private TextToSpeech tts;
    /**
     * Summary format number, written as the first field of each summary. cargarResumen accepts
     * only values above 4 and always leaves it at 6.
     */
    public static int version = 6;
    /**
     * Unit selector: values below 2 give kilometre messages, anything else gives mile messages and
     * mile laps.
     */
    public static int sistema;
    public static boolean voz = true;
    /**
     * Counts consecutive fixes above or below 0.224 m/s while auto-pause is active. The counts are
     * compared with segundosArranque and segundosParada, which are read from preferences.
     */
    private int rapidosSeguidos = 0;
    private int lentosSeguidos = 0;
    private boolean automatica;
    /**
     * Armed at code 4 only when the auto-pause preference is on, and disarmed at code 5.
     */
    private boolean autoPausaActiva = false;
    /**
     * When false, fixes are neither counted nor serialized even while recording. With auto-pause
     * enabled it starts false, so nothing counts until movement is detected.
     */
    private boolean ritmo;
    private int segundosArranque;
    private int segundosParada;
    /**
     * Amount the timer subtracts per tick. 0 freezes the countdown, which happens after code 5 or
     * when the GPS provider is off at code 4.
     */
    private int pasoContadorTiempo = 0;
    /**
     * Name of a resumed track's files, null for a fresh "temporal" track. onDestroy renames the
     * files from this name to the current track name.
     */
    private String trackNameAnterior;
    /**
     * Zero means no previous altitude yet, so the next altitude is taken unsmoothed.
     */
    private double altitudAnterior;
    /**
     * The previous coordinate, static and seeded with fixed defaults until the first fix. Distance
     * is measured from it, and serializar writes it.
     */
    public static double latitudAnterior = 40.417088;
    public static double longitudAnterior = -3.703122;

    /**
     * Restores totals from the first line of "<name>.2": version, metres, max km/h, counted
     * samples, paused samples, a date, calories. Example: "6,1500.0,12.6,300,20,<date>,85.0" gives
     * 1500 m, max_vel 3.5 m/s, contador 300, contadorPausa 20 and calorias 85. An empty line
     * changes nothing.
     */
    private void cargarResumen(String nombreTrack) {
		File filesDir = this.getExternalFilesDir(null);
		String entrada = FileUtils.readFirstLine(filesDir, nombreTrack + ".2");
		if (entrada.equals("")) {
			return;
		} else {
			String[] salidas = entrada.split(",");
			empiezaLinea = false;
			if (salidas.length > 4) {
				version = Integer.parseInt(salidas[0]);
				// Versions 4 and below are not parsed; all totals are zeroed instead.
				if (version > 4) {
					try {
						distancia = Float.parseFloat(salidas[1]);
						// The stored value is km/h (guardarResumen multiplies by 3.6), so dividing
						// by 3.6 returns it to m/s.
						trackSample.max_vel = Float.parseFloat(salidas[2]) / 3.6f;
						trackSample.contador = Integer.parseInt(salidas[3]);
						trackSample.contadorPausa = Integer.parseInt(salidas[4]);
						trackSample.calorias = Float.parseFloat(salidas[6]);
						// mensajear overwrites vel_media whenever the combined sample count is
						// positive.
						trackSample.vel_media = distancia;
						// onDestroy saves the track only after a later code 4 sets this back to
						// true.
						trackSample.grabacionIniciada = false;
						version = 6;
						Toast.makeText(this, getResources().getString(R.string.cargado), Toast.LENGTH_LONG).show();
					} catch (NumberFormatException e) {
						version = 6;
						distancia = 0;
						trackSample.max_vel = 0f;
						trackSample.vel_media = 0f;
						trackSample.contador = 0;
						trackSample.contadorPausa = 0;
						trackSample.calorias = 0f;
						Toast.makeText(this, getResources().getString(R.string.cargado_error), Toast.LENGTH_LONG).show();
					}

				} else {
					// Formato antiguo: se descartan los datos guardados
					version = 6;
					distancia = 0;
					trackSample.max_vel = 0f;
					trackSample.vel_media = 0f;
					trackSample.contador = 0;
					trackSample.contadorPausa = 0;
					trackSample.calorias = 0f;
				}

			}
		}
	}

	/**
	 * Unzips "<name>.zip" into the external files directory when it exists. If the unzipped file
	 * is under 13 bytes, its three files are deleted and a fresh "temporal" track is started,
	 * which also sends code 2.
	 */
	private void reanudarTrack(){
		if (FileUtils.fileExists(this.getExternalFilesDir(null), trackSample.trackName + ".zip")){
            ZipUtils zi  = new ZipUtils();

            try {
                zi.unzipFile(this.getExternalFilesDir(null),trackSample.trackName + ".zip");
               }catch(IOException ee) {
                Toast.makeText(this.getBaseContext(), getString(R.string.error_descomprimir), Toast.LENGTH_LONG).show();
                // A failed extraction deletes whatever was written under the track name, so the
                // size check below sends it to the reset branch.
                FileUtils.deleteFile(this.getExternalFilesDir(null),trackSample.trackName);
            }
            File file = new File(this.getExternalFilesDir(null),trackSample.trackName);
            // File.length returns 0 for a missing file, so a failed or empty extraction lands in
            // the reset branch.
            long fileSize =file.length(); // tamaño en bytes
            if (fileSize<13){
                FileUtils.deleteFile(this.getExternalFilesDir(null),trackSample.trackName);
                FileUtils.deleteFile(this.getExternalFilesDir(null),trackSample.trackName+ ".zip");
                FileUtils.deleteFile(this.getExternalFilesDir(null),trackSample.trackName + ".2");
                comenzarNuevoReseteo();
            }

		}
	}

	/**
	 * Measures the straight-line metres from the stored previous coordinate to the new fix with
	 * Location.distanceTo. The speed is clamped to that distance when it is more than twice as
	 * large. Example: speed 5 m/s and a 2 m step gives 5 > 4, so the speed becomes 2 before the
	 * max-speed and calorie steps use it.
	 */
	private void añadirDistancia(Location localizacion) {
		Location punto1 = new Location("B");
        punto1.setLatitude(latitudAnterior);
        punto1.setLongitude(longitudAnterior);
		float distance = punto1.distanceTo(localizacion);
		if (trackSample.vel_instantanea > 2*distance){
			trackSample.vel_instantanea = distance ;
		}
		this.distancia = this.distancia + distance;
	}

	/**
	 * Starts a java.util.Timer that ticks immediately and then every 2000 ms on the Timer's
	 * background thread. When the countdown reaches 0 it speaks, restarts at 5, counts a signal
	 * loss and sends code 16 if a client is connected.
	 */
	private void iniciarTemporizador() { // EMPIEZA EL CRONO
		timer  = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				contadorTiempo-=pasoContadorTiempo;
				if (contadorTiempo==0){
					if (voz){speak(getString(R.string.sonidosi));}
					contadorTiempo=5;
					perdidasSenal++;
					if (mClientConnected) mensajear(16);
				}
			}
			};
		timer.scheduleAtFixedRate(timerTask, 0, 2000); // CADA DOS SEGUNDOS

	}

	/**
	 * Signal losses counted since the last client connection. Code 0 reports them with code 17 and
	 * clears the count.
	 */
	private int perdidasSenal = 0;

	// METODO PARA ENVIAR UN MENSAJE MESSENGER
	private void mensajear(int codigo) {
		Message reply = new Message();
		trackSample.distancia = distancia;
		trackSample.contadorTodo = trackSample.contador + trackSample.contadorPausa;
        if (trackSample.contadorTodo>0){
            trackSample.vel_media = distancia / trackSample.contadorTodo;}
        if (trackSample.vel_media > trackSample.max_vel) {
			trackSample.max_vel = trackSample.vel_media;
		}
		reply.what = codigo;
		reply.obj = trackSample;
		if (mClient != null)
			try {
				mClient.send(reply);
			} catch (RemoteException e) {
				Toast.makeText(this, getResources().getString(R.string.msj_falla), Toast.LENGTH_LONG).show();
			}
	}

	/**
	 * Registers channel "canal_01" at high importance and builds an ongoing notification. Tapping
	 * it opens PodometroActivity through an immutable PendingIntent. onStartCommand passes the
	 * result to startForeground.
	 */
	private Notification construirNotificacion() {
		// Creando la notificación
		NotificationManager notman = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		String NOTIFICATION_CHANNEL_ID = "canal_01";
		NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "GPS",
				NotificationManager.IMPORTANCE_HIGH);
		notman.createNotificationChannel(notificationChannel);
		PendingIntent pendIntent = PendingIntent.getActivity(this, 0, new Intent(this, PodometroActivity.class), PendingIntent.FLAG_IMMUTABLE);
		// Definiendo notificación
		NotificationCompat.Builder constructor = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
				.setContentTitle(getString(R.string.tracksu)).setOngoing(true).setOnlyAlertOnce(true)
				.setSmallIcon(R.drawable.icono_notificacion).setContentIntent(pendIntent);
		return constructor.build();
	}

	/**
	 * QUEUE_ADD plays the text after any utterances already pending rather than interrupting them.
	 */
	private void speak(String text){
		tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
	}

	/**
	 * Starts a blank track. It clears the buffer, deletes the "temporal" files, zeroes the totals
	 * and lap fields, and names the track "temporal". It also resets the next lap threshold to
	 * salto and skips one fix again. recording and grabacionIniciada are left as they are. Code 2
	 * then pushes the zeroed values to the client.
	 */
	private void comenzarNuevoReseteo(){
		trackBuff.setLength(0);
        // Borramos los ficheros temporales del track
        FileUtils.deleteFile(this.getExternalFilesDir(null), "temporal");
        FileUtils.deleteFile(this.getExternalFilesDir(null),"temporal.2");
        version = 6;
        // Limpiamos todas las variables referentes al track actual
        distancia = 0;
        trackSample.contadorPausa = 0;
        trackSample.contador = 0;
        trackSample.max_vel = 0;
        trackSample.vel_media = 0;
        trackSample.distancia = 0;
        trackSample.calorias = 0;
        trackSample.altitud = 0;
        trackSample.lastTime=0;
        trackSample.lapTime=0;
        trackSample.lapDiferencia=0;
        trackSample.trackName = "temporal";
        // Reseteamos la distancia siguiente para avisar al superarla.
        trackNameAnterior = null;
        distanciaSiguienteAviso = salto;
        tiempoMuestras = 0;
        empiezaLinea = false;
        sumatoria = 1;
        rapidosSeguidos = 0;
        lentosSeguidos = 0;
        ritmo = true;
        termino = false;
        // Enviamos un mensaje en el que se informa de que se reseteó (para el caso en que se resetee
        // durante la grabación)
        mensajear(2);
    }

	/**
	 * Appends the buffer to the file named after the current track, then empties the buffer. The
	 * buffer must be cleared only after the write, or pending samples would be lost.
	 */
	private void escribe(){
        FileUtils.writeFile(this.getExternalFilesDir(null), trackSample.trackName, trackBuff.toString(), true);
        trackBuff.setLength(0);
    }

    /**
     * Handles the end of a recording segment. Each sample is four fields, so the marker
     * ",-1,-1,-1,-1" forms a sample-sized separator. When the buffer is empty nothing is written,
     * including the summary.
     */
    private void segmentClosed(){
        // TAMBIÉN ESCRIBE EL .2 CON EL RESUMEN DEL TRACK
        trackSample.recording = false;
        // Separadores y cierre de linea si estábamos recibiendo datos de una vuelta.
        if (empiezaLinea) {
            trackBuff.append(",-1,-1,-1,-1");
            empiezaLinea = false;
        }

        if (trackBuff.length() > 0) {
            escribe();
            guardarResumen(false);
        }

    }

    // Guarda el resumen del track en su .2 o lo añade al fichero cache
    private void guardarResumen(boolean enCache) {
        String fecha = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.getDefault()).format(new Date());
        // Field order must match the parsing in cargarResumen. The cache entry is prefixed
        // with the track name.
        String resumen = version + "," + distancia + "," + trackSample.max_vel * 3.6f + "," + trackSample.contador + ","
                + trackSample.contadorPausa + "," + fecha + "," + trackSample.calorias;
        if (enCache) {
            FileUtils.writeFile(this.getExternalFilesDir(null), "cache", "," + trackSample.trackName + "," + resumen, true);
        } else {
            FileUtils.writeFile(this.getExternalFilesDir(null), trackSample.trackName + ".2", resumen, false);
        }
    }

    // CALLBACK PARA CONTESTAR LOS MENSAJES
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) { // Selector de caso en función del mensaje recibido
			case 0: // Un cliente se ha conectado
				// The client must set replyTo on its code 0 message, or no replies can be sent.
				mClient = msg.replyTo; // Aquí guardamos el Messenger de la actividad para poder enviarle información
				mClientConnected = true;
				mensajear(2);

				// avisamos de las pérdidas de señal ocurridas mientras no había cliente
				if (perdidasSenal > 0) {
					perdidasSenal = 0;
					mensajear(17);

			}

				break;
			case 1: // Un cliente se ha desconectado
				mClient = null;
				mClientConnected = false;
				break;
            // msg.obj holds the track name. The track is unzipped first, its name is remembered
            // for the rename in onDestroy, and its totals are loaded before code 2 reports them.
            case 9:
                trackSample.trackName = (String) msg.obj;
				reanudarTrack();
				trackNameAnterior =trackSample.trackName;
				// ADEMÁS RESTAURA LOS DATOS DEL .2 ANTERIOR
				cargarResumen(trackNameAnterior);
				mensajear(2);
				break;
			case 3: // nuevo track
				comenzarNuevoReseteo();
				break;
			// With no location manager (the permission was missing at creation), the reply is code
			// 15. If the GPS provider is off, code 6 is sent and the countdown frozen, but
			// recording still starts. The lap baseline starts from the current totals. Example:
			// resuming at 2300 m in kilometres gives the next announcement at 3300 m.
			case 4:
				if (lm != null) {
					if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						pasoContadorTiempo =0;
						mensajear(6);
					}else{pasoContadorTiempo=1;}
					trackSample.grabacionIniciada = true;
                    salto = sistema > 1 ? 1609.344f:1000f;
                    tiempoMuestras = trackSample.contador + trackSample.contadorPausa;
					distanciaSiguienteAviso = distancia + salto;
					trackSample.recording = true;
					ritmo = true;
					rapidosSeguidos = 0;
					lentosSeguidos = 0;
                    if (automatica){autoPausaActiva=true;}
				}else{mensajear(15);}
				break;
            // After the segment is closed, a non-null obj renames the track, so later writes and
            // the final save use the new name. The next fix only re-seeds the previous coordinate.
            case 5:
                pasoContadorTiempo=0;
                segmentClosed();
                // NUEVO NOMBRE DEL TRACK DEL MSG
                if (msg.obj!=null) {trackSample.trackName = (String) msg.obj;}
                sumatoria = 1;
                autoPausaActiva = false;
                termino = false;
                break;

            // msg.obj must be a non-null String. Pending samples are flushed so the file is
            // complete before the client is answered with code 11 or 13.
            case 8:
                String mapa = (String) msg.obj;
                if (trackBuff.length()>0){escribe();}
                if (mapa.equals( "mapa")){
                    mensajear(11);}
                else if (mapa.equals( "graficas")){
                    mensajear(13);}
                break;
		}
		return true;
	}

	// ESTA FUNCION LA UTILIZAMOS PARA ENTABLAR EL VINCULO CON EL CALLBACK DEL HANDLE MESSAGE (CALLBACK MESSAGE PRINCIPAL)
	@Override
	public IBinder onBind(Intent intent) {
		return mService.getBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Creamos el generador de mensajes para la comunicación entre la actividad y
		// el servicio
		mService = new Messenger(new Handler(this));
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			lm = (LocationManager) getSystemService(LOCATION_SERVICE);
			PowerManager manager = (PowerManager) getSystemService(POWER_SERVICE);
			if (manager != null) {
				wl = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.valnovia.podometrosport.free:servicioGPS");
				wl.acquire(TimeUnit.HOURS.toMillis(4));
			}
			// EN ESTA LINEA INDICAMOS QUE TIEMPO ENTRE LOS DATOS Y LA DISTANCIA (En metros
			// reales)
			if (lm != null) {
				try {
					// Iniciamos la captura de GPS
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 333, 0.0f, this);
					iniciarTemporizador();
				} catch (RuntimeException e) {
					Toast.makeText(this, getResources().getString(R.string.msj_errorGPS), Toast.LENGTH_LONG).show();
				}
			}

			version = 6;
			tts = new TextToSpeech(this.getApplicationContext(), this);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			avisoDistancia = prefs.getBoolean("EstadoBotonDistancia", false);
			avisoCalorias = prefs.getBoolean("EstadoBotonCalorias", false);
			avisoTiempo = prefs.getBoolean("EstadoBotonTiempo", false);
			String distanaviso = prefs.getString("Distancia", "");
			Objects.requireNonNull(distanaviso);
			// Empty preference strings leave the previous static value in place. Non-empty ones
			// must parse as numbers.
			if (!distanaviso.isEmpty()){distanciaAviso = Float.parseFloat(distanaviso);}
			String caloriaviso = prefs.getString("Calorias", "");
			Objects.requireNonNull(caloriaviso);
			if (!caloriaviso.isEmpty()){caloriasAviso = Integer.parseInt(caloriaviso);}
			segundosAviso = prefs.getInt("Tiempo", 0);

			// preferencias de la pausa automática
			automatica  = prefs.getBoolean("AutoPausa",false);
			// Defaults of 2 start fixes and 3 stop fixes apply when the keys are absent.
			String arranque = prefs.getString("TiempoArranque","2");
			Objects.requireNonNull(arranque);
			segundosArranque =Integer.parseInt(arranque);
			String parada =prefs.getString("TiempoParar", "3");
			Objects.requireNonNull(parada);
			segundosParada = Integer.parseInt(parada);
			// con pausa automática no se registra hasta detectar movimiento
			ritmo = !automatica;

		}// PERMISO DE ACTIVAR

	}

	@Override
	public void onDestroy() {
		if (lm != null)
			lm.removeUpdates(this);

		// Detenemos el temporizador
		if (timer != null) {
			timer.purge();
			timer.cancel();
		}
		if (tts != null){tts.stop();
            tts.shutdown();}
		// A track that could not be compressed is kept as it is; the next launch compresses it.
		String sinComprimir = null;
		// GUARDAMOS EL TRACK AL SALIR
		if (trackSample.distancia > 1f && trackSample.grabacionIniciada) {
			boolean probarename = false;
			boolean probarename2 = false;
			if (trackNameAnterior == null) {
				probarename = FileUtils.renameFile(this.getExternalFilesDir(null), "temporal", trackSample.trackName);
				probarename2 = FileUtils.renameFile(this.getExternalFilesDir(null), "temporal.2", trackSample.trackName + ".2");

			} else {
				probarename = FileUtils.renameFile(this.getExternalFilesDir(null), trackNameAnterior, trackSample.trackName);
				probarename2 = FileUtils.renameFile(this.getExternalFilesDir(null), trackNameAnterior + ".2", trackSample.trackName + ".2");

			}
			if (probarename && probarename2) {
				ZipUtils zip = new ZipUtils();

				try {
					zip.zipFile(this.getExternalFilesDir(null),trackSample.trackName);
					Toast.makeText(this, getResources().getString(R.string.msj_satisfctoredrio), Toast.LENGTH_LONG).show();

				} catch(IOException ej) {
					Toast.makeText(this.getBaseContext(), getString(R.string.error_comprimir), Toast.LENGTH_LONG).show();
					FileUtils.deleteFile(this.getExternalFilesDir(null),trackSample.trackName + ".zip");
					// Excluded from the cleanup below, so the plain track file survives.
					sinComprimir = trackSample.trackName;
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.elfallocatanca), Toast.LENGTH_LONG).show();
			}
			guardarResumen(true);

        }

        // BORRAMOS LOS FICHEROS TEMPORALES
        FileUtils.deleteFile(this.getExternalFilesDir(null), "temporal.2");
        // Deletes every file except those whose name contains ".zip" or ".2", the listed
        // keep-names, and the uncompressed track. The checks use contains, so such substrings
        // anywhere in a name keep the file.
        String[] ficheros = FileUtils.listFiles(this.getExternalFilesDir(null));
        if (ficheros != null)
            for (String fichero : ficheros)
                if (!(fichero.contains(".zip") || fichero.contains(".2") || fichero.equals("datosUsuarioIMC")
                        || fichero.equals("PrimerArranque") || fichero.equals("cache") || fichero.equals(sinComprimir)))
                    FileUtils.deleteFile(this.getExternalFilesDir(null), fichero);
        // Marcamos el primer arranque
        FileUtils.writeFile(this.getExternalFilesDir(null), "PrimerArranque", "true", false);
        // Liberamos el wakelock
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
        stopForeground(true);
        super.onDestroy();
	}

	@Override
	public void onInit(int status) {
		if (tts != null && status == TextToSpeech.SUCCESS) {

			Locale idioma;
			// idioma del sistema si es español o francés; si no, inglés
			idioma = new Locale(Locale.getDefault().getLanguage(), "", "");
			boolean castellano = Locale.getDefault().getLanguage().equals("es");
			boolean frances = Locale.getDefault().getLanguage().equals("fr");

			if (castellano || frances) {
				idioma = new Locale(Locale.getDefault().getLanguage(), "", "");
			} else {
				idioma = new Locale("en", "", "");
			}

			int disponibilidad = tts.isLanguageAvailable(idioma);

			if (disponibilidad == TextToSpeech.LANG_AVAILABLE) {
				tts.setLanguage(idioma);
				PodometroActivity.userSetVoice = false;
				return;
			} else {
				voz = false;
				PodometroActivity.userSetVoice = true;
				idioma = new Locale(Locale.getDefault().getLanguage(), "", "");
				tts.setLanguage(idioma);

			}

		} else {
			voz = false;
			PodometroActivity.userSetVoice = true;
		}

		Toast.makeText(this.getApplicationContext(), R.string.activar_voz, Toast.LENGTH_LONG).show();
	}

    // Llamada cada vez que el objeto location toma un nuevo valor
	@Override
	public void onLocationChanged(Location localizacion) {
		contadorTiempo =5;
        double altips=localizacion.getAltitude();
        trackSample.precision = localizacion.getAccuracy();
        Bundle extras = localizacion.getExtras();
		if (extras != null) {
			// A satellites extra decides validity: more than 4 satellites and a non-zero altitude.
			// Extras present without that key leave senalValida unchanged.
			if (extras.containsKey("satellites")) {
				trackSample.satelites = localizacion.getExtras().getInt("satellites");
                trackSample.senalValida = trackSample.satelites > 4 && altips != 0;

            }

		}else{ 	trackSample.senalValida = trackSample.precision > 0 && trackSample.precision < 21 && altips != 0;
            // sin datos de satélites se estiman a partir de la precisión
            if (trackSample.precision > 20) {
            trackSample.satelites = 3;
            } else if (trackSample.precision > 15) {
            trackSample.satelites = 7;
            } else if (trackSample.precision > 10) {
            trackSample.satelites = 9;
            } else if (trackSample.precision > 5) {
            trackSample.satelites = 11;
             }
		}


		// salta la primera muestra
		if (sumatoria > 0) {
			latitudAnterior = localizacion.getLatitude();
			longitudAnterior = localizacion.getLongitude();
			sumatoria--;
			return;
		}
        trackSample.vel_instantanea = localizacion.getSpeed();
		// termino marks that a stop was detected. With the defaults, 3 consecutive slow fixes
		// pause counting, and then 2 consecutive fast fixes resume it. The == checks make each
		// transition fire once per run, and fast fixes are counted only while stopped.
		if (autoPausaActiva) {
			if (trackSample.vel_instantanea > 0.224f && termino) {
				rapidosSeguidos++;
				if (rapidosSeguidos == segundosArranque) {
                    ritmo = true;
                    lentosSeguidos = 0;
					termino = false;
                    if (voz) {speak(getString(R.string.camenando));}

				}
			} else {rapidosSeguidos = 0;}
			if (trackSample.vel_instantanea < 0.224f) {
				lentosSeguidos++;
				if (lentosSeguidos == segundosParada) {
                    ritmo = false;
                    rapidosSeguidos = 0;
                    termino = true;
                    if (voz) {speak(getString(R.string.parao));}
                }
			}
            else {lentosSeguidos = 0;}

		}// fin de pausa automatica

		// Fixes are counted or serialized only while recording, with a valid signal, and not
		// auto-paused.
		if (trackSample.recording && trackSample.senalValida && ritmo) {
			float vel;

			// Averages the speed with the previous moving fix, for example 3.0 and 2.0 give 2.5.
			if (velocidadAnterior > 0) {
				vel = (trackSample.vel_instantanea + velocidadAnterior) / 2;
				trackSample.vel_instantanea = vel;
			}

			if (trackSample.vel_instantanea > 0.224f) {
				if (altitudAnterior != 0) {
					trackSample.altitud = (altips + altitudAnterior) / 2;
				} else {
					trackSample.altitud = altips;
				}

                // Counts moving fixes. The lap and time alerts treat this count as seconds.
                trackSample.contador++;
                // función de distancia
				añadirDistancia(localizacion);
				if (trackSample.vel_instantanea > trackSample.max_vel) {
                    trackSample.max_vel = trackSample.vel_instantanea;
				}

				// calorías
				double diferenciaAltura = -(altitudAnterior - trackSample.altitud);
				double desnivel = diferenciaAltura / 200;
				if (desnivel < 0) {
					desnivel = 2 * desnivel;

				}
				if (Math.abs(desnivel) > 0.1f) {
					desnivel = 0;

				}

				// Each moving fix adds weight times a speed-band coefficient (bands in m/s), plus
				// the slope term. Below 0.5556 m/s nothing is added. Example: peso 70 at 3.5 m/s
				// adds 70 × 0.003316 ≈ 0.232.
				if (trackSample.vel_instantanea > 8.3345f) {
                    trackSample.calorias = (float) (trackSample.calorias + (peso * 0.0026f + desnivel));
				} else if (trackSample.vel_instantanea > 6.9445f) {
                    trackSample.calorias = (float) (trackSample.calorias + (peso * 0.0022f + desnivel));
				} else if (trackSample.vel_instantanea > 5f) {
                    trackSample.calorias = (float) (trackSample.calorias + (peso * 0.0018f + desnivel));
				} else if (trackSample.vel_instantanea > 4.4445f) {
                    trackSample.calorias = (float) (trackSample.calorias + (peso * 0.00443f + desnivel));
				} else if (trackSample.vel_instantanea > 3.3333f) {
                    trackSample.calorias = (float) (trackSample.calorias + (peso * 0.003316f + desnivel));
				} else if (trackSample.vel_instantanea > 2.2223f) {
                    trackSample.calorias = (float) (trackSample.calorias + (peso * 0.0022f + desnivel));
				} else if (trackSample.vel_instantanea > 1.71f) {
                    trackSample.calorias = (float) (trackSample.calorias + (peso * 0.002383f + desnivel));
				} else if (trackSample.vel_instantanea > 1.1112f) {
                    trackSample.calorias = (float) (trackSample.calorias + (peso * 0.001383f + desnivel));
				} else if (trackSample.vel_instantanea > 0.5556f) {
                    trackSample.calorias = (float) (trackSample.calorias + (peso * 0.00036f + desnivel));
				}

                // AVISOS
				if (distancia >= distanciaSiguienteAviso) {
                    int muestrasTotales = trackSample.contador + trackSample.contadorPausa;
                    trackSample.lapTime=muestrasTotales-tiempoMuestras;
                    if (trackSample.lastTime > 0){trackSample.lapDiferencia=trackSample.lapTime-trackSample.lastTime;}
                    if (voz) {
                        int minutos = trackSample.lapTime / 60;
                        int segundos = trackSample.lapTime % 60;
                        if (sistema < 2) {
                            String msgVozKmTotal = minutos == 1 ?
                                    (segundos == 1 ? String.format(getString(R.string.vozkmUnminUnseg), distanciaSiguienteAviso / 1000f)
                                            : String.format(getString(R.string.vozkmUnmin), distanciaSiguienteAviso / 1000f, segundos))
                                    :
                                    (segundos == 1 ? String.format(getString(R.string.vozkmunseg), distanciaSiguienteAviso / 1000f, minutos)
                                            : String.format(getString(R.string.vozkmtotal), distanciaSiguienteAviso / 1000f, minutos, segundos));

                            speak(msgVozKmTotal);
                        } else {
                            String msgVozMillaTotal = minutos == 1 ?
                                    (segundos == 1 ? String.format(getString(R.string.vozMillaUnminUnseg), distanciaSiguienteAviso / 1609.344f)
                                            : String.format(getString(R.string.vozmillaUnmin), distanciaSiguienteAviso / 1609.344f, segundos))
                                    :
                                    (segundos == 1 ? String.format(getString(R.string.vozMillaUnseg), distanciaSiguienteAviso / 1609.344f, minutos)
                                            : String.format(getString(R.string.vozmillaTotal), distanciaSiguienteAviso / 1609.344f, minutos, segundos));
                            speak(msgVozMillaTotal);

                        } //fin del selector de imperiales/métricas
                    } // fin del if de la voz

                    distanciaSiguienteAviso += salto;
                    tiempoMuestras = muestrasTotales;
                    trackSample.lastTime=trackSample.lapTime;

                }

                // Alerts are checked only while voz is true, so with voice off they stay armed.
                // The distance alert compares metres and speaks whole miles in imperial mode.
                if (voz) {

                    if (avisoDistancia) {
                        if (distancia > distanciaAviso) {
                            avisoDistancia = false;
    						speak(sistema < 2 ? String.format(getString(R.string.vozaviodistanciammhkm), (int) distanciaAviso) : String.format(getString(R.string.vozaviodistanciamillas), (int) (distanciaAviso / 1609.344f)));

        					}
    					}
    				if (avisoCalorias) {
        					if (trackSample.calorias > caloriasAviso) {
            					avisoCalorias = false;
    					speak(String.format(getString(R.string.vozaviocalorias), caloriasAviso));
        					}
    					}
    				if (avisoTiempo) {
					if (trackSample.contador > segundosAviso) {
        					avisoTiempo = false;
        					int minutos;
        					// Example: 3900 seconds gives 1 hour and 5 minutes, which selects the
        					// one-hour, several-minutes message.
        					int horas = segundosAviso / 3600; // cada 3600 segundos son 1
        															// hora
        					minutos = (segundosAviso / 60) % 60;
        					String avisoTexto;
        					if (horas == 0) {
        						if (minutos != 1) {
        							avisoTexto = String.format(getString(R.string.vozaviominuterosempanadillas), minutos);
        						} else {
        							avisoTexto = getString(R.string.vozaviounminutepiblis);
        						}
        					} else {
        						if (horas != 1) {
        							if (minutos == 1) {
        								avisoTexto = String.format(getString(R.string.vozaviohhorasnminanuarios), horas);
        							} else {
                                        avisoTexto = String.format(getString(R.string.vozaviohhhorasmmminutos), horas, minutos);

                                    }
                                } else {
									if (minutos != 1) {
                                        avisoTexto = String.format(getString(R.string.vozaviouhorammminuto), minutos);
        							} else {
                                        avisoTexto = getString(R.string.vozaviouhoraunminpedales);
        							}
    						}
        					}
						speak(avisoTexto);
						}//fin del avisoTiempo
                        }//fin del if de los avisos generales
                    }
            } else {
                // Slow fixes while recording count as pause time and are still serialized with
                // speed 0.
                trackSample.contadorPausa++;
                trackSample.vel_instantanea = 0;
            }

    		// Writes the coordinate of the previous valid moving fix, since the stored coordinate
    		// is updated only after this point.
    		serializar();

            // Flushes to disk once the buffer passes 8063 characters, bounding the memory used
            // between segment closes.
            if (trackBuff.length() > 8063) // GUARDA BUFFER EN DISCO SI SUPERA 8063 CARACTERES
            {
                escribe();
			}
		}// fin del if de la grabacion de estatus
        // mandamos los datos si hay cliente conectado
		if (mClientConnected) {
			mensajear(2);
		}
        // Skipped when the speed is zero, including fixes counted as paused, so the next distance
        // is measured from the last moving position.
        if (trackSample.senalValida && trackSample.vel_instantanea>0){
            latitudAnterior = localizacion.getLatitude();
            longitudAnterior = localizacion.getLongitude();
            velocidadAnterior = trackSample.vel_instantanea;
            altitudAnterior = trackSample.altitud;
        }

    }

    @Override
    public void onProviderDisabled(String proveedor) {
        Log.d("Debug", "Provider: " + proveedor);
    }

    @Override
    public void onProviderEnabled(String proveedor) {
        Log.d("Debug", "Provider: " + proveedor);
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
        // Promotes the service with notification id 100008. START_STICKY asks the system to
        // recreate the service if it is killed.
        startForeground(100008,construirNotificacion());
		return Service.START_STICKY;
	}

    @Override
    public void onStatusChanged(String proveedor, int estado, Bundle extras) {
        Log.d("Debug", "onStatusChanged: " + proveedor);
    }

	private Timer timer;

    /**
     * Appends one sample of four comma-led fields with no line breaks. Latitude and longitude are
     * rounded to 5 decimals, altitude to a whole number and speed to 2 decimals, for example
     * ",40.41709,-3.70312,655,1.35".
     */
    private void serializar() {
        // Guardar latitud, longitud, altitud y velocidad separados por comas sin espacios en blanco ni CR, LF
        trackBuff.append(",").append(redondear(latitudAnterior, 5))
				.append(",").append(redondear(longitudAnterior, 5))
				.append(",").append(Math.round(trackSample.altitud))
				.append(",").append(redondear(trackSample.vel_instantanea, 2));
        empiezaLinea = true;
    }



    /**
     * True while auto-pause judges the user stopped. While it is true, fast fixes are counted
     * toward resuming.
     */
    private boolean termino = false;

	// FUNCION QUE REDONDEA EL NUMERO A LOS DECIMALES INDICADOS
	public double redondear(double numero, int decimales) {
		return Math.round(numero * Math.pow(10, decimales)) / Math.pow(10, decimales);
	}

}
