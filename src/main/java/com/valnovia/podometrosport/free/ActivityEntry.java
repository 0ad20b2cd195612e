package com.valnovia.podometrosport.free;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A single recorded activity entry.
 * Supports sorting by the selected criterion and label formatting for display.
 */
class ActivityEntry implements Comparable<ActivityEntry> {
	public String name;
	public float distance;
	float averageSpeed;
	float maxspeed;
	public int duracionandando;
	public int duracioncorriendo;
	Date date;
	public float calories;
	/**
	 * Shared by every entry: picks both the sort key in compareEntries and the label layout in
	 * buildLabel, using modes 0 to 8.
	 */
	static int sortMode;

	/**
	 * Splits seconds into hh:mm:ss after three spaces, e.g. 3725 gives "   01:02:05". Hours are
	 * not wrapped, so 90000 gives 25:00:00.
	 */
	private String formatDuration(int totalSeconds) {
		return String.format(Locale.getDefault(), "   %02d:%02d:%02d",
				totalSeconds / 3600, (totalSeconds / 60) % 60, totalSeconds % 60);
	}

	/**
	 * Modes 0 to 7 sort in descending order, with the later date or larger value first. Mode 8
	 * sorts names in ascending order.
	 */
	public int compareEntries(ActivityEntry o) {
		switch (sortMode) {
		case 0: // fecha
			if (o.date.before(date)) return -1;
			if (date.before(o.date)) return 1;
			break;
		case 1: // distancia
			if (o.distance > distance) return 1;
			if (o.distance < distance) return -1;
			break;
		case 2: // velocidad media
			if (o.averageSpeed > averageSpeed) return 1;
			if (o.averageSpeed < averageSpeed) return -1;
			break;
		case 3: // velocidad máxima
			if (o.maxspeed > maxspeed) return 1;
			if (o.maxspeed < maxspeed) return -1;
			break;
		case 4: // duración total
			if (o.duracionandando + o.duracioncorriendo > duracionandando + duracioncorriendo) return 1;
			if (o.duracionandando + o.duracioncorriendo < duracionandando + duracioncorriendo) return -1;
			break;
		case 5: // duración andando
			if (o.duracionandando > duracionandando) return 1;
			if (o.duracionandando < duracionandando) return -1;
			break;
		case 6: // duración corriendo
			if (o.duracioncorriendo > duracioncorriendo) return 1;
			if (o.duracioncorriendo < duracioncorriendo) return -1;
			break;
		case 7: // calorías
			if (o.calories > calories) return 1;
			if (o.calories < calories) return -1;
			break;
		case 8: // nombre
			// This is a case-sensitive String.compareTo, so uppercase names sort before lowercase
			// ones.
			return this.name.compareTo(o.name);
		default:
			break;
		}
		return 0;
	}

	String buildLabel() {
		String mLabel = "";
		String distanceStr;
		// unitSystem 2 or above means miles, at 1609.344 m each, e.g. 5000 m shows as 3.11 mi.
		// Below 2 it means kilometres.
		if (ServicioGPS.sistema >= 2)
			distanceStr = String.format(Locale.getDefault(), "   %.2f mi", distance / 1609.344f);
		else
			distanceStr = String.format(Locale.getDefault(), "   %.2f km", distance / 1000);
		switch (sortMode) {
		case 0: {
			String dateStr = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date);
			mLabel = dateStr + distanceStr + "\t\t\t" + formatDuration(duracionandando + duracioncorriendo);
			break;
		}
		case 1:
			mLabel = distanceStr + "\t\t\t" + formatDuration(duracionandando + duracioncorriendo);
			break;
		case 2:
			// Speeds are printed as stored; only the unit text changes with unitSystem.
			if (ServicioGPS.sistema < 2)
				mLabel = String.format(Locale.getDefault(), "  %.1f km/h ", averageSpeed) + distanceStr;
			else
				mLabel = String.format(Locale.getDefault(), "  %.1f mph ", averageSpeed) + distanceStr;
			break;
		case 3:
			if (ServicioGPS.sistema < 2)
				mLabel = String.format(Locale.getDefault(), "  %.1f km/h ", maxspeed) + distanceStr;
			else
				mLabel = String.format(Locale.getDefault(), "  %.1f mph ", maxspeed) + distanceStr;
			break;
		case 4: {
			mLabel = formatDuration(duracionandando + duracioncorriendo) + "\t\t\t" + distanceStr;
			break;
		}
		case 5: {
			mLabel = formatDuration(duracionandando) + "\t\t\t" + distanceStr;
			break;
		}
		case 6: {
			mLabel = formatDuration(duracioncorriendo) + "\t\t\t" + distanceStr;
			break;
		}
		case 7:
			mLabel = String.format(Locale.getDefault(), "  %.0f  ", calories) + distanceStr;
			break;
		default:
			break;
		}
		// Mode 8 replaces the whole label with the name.
		if (sortMode == 8) {
			mLabel = name;
		}
		return mLabel;
	}

	@Override
	public int compareTo(ActivityEntry another) {
		return compareEntries(another);
	}

	// Formatea las propiedades de la actividad como una línea CSV para su
	// almacenamiento en el archivo de resumen.
	public String toCsv() {
		// Field order is: empty first field, name, version 6, distance, max speed, walking
		// seconds, running seconds, date and calories. averageSpeed is not written.
		String resultado = "";	
	    
		// The date text uses the default locale, so month and day names follow the device
		// language.
		String formattedDate = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.getDefault()).format(date);

		// se añade el delimitador inicial
		resultado += ",";
		// se añade el nombre
		resultado += name;
		// se añade la versión del archivo
		resultado += ",6";
		// se añade la distancia
		resultado += "," + distance;
		// se añade la velocidad máxima
		resultado += "," + maxspeed;
		// se añade la duración andando en segundos
		resultado += "," + duracionandando;
		// se añade la duración corriendo en segundos
		resultado += "," + duracioncorriendo;
		// se añade la fecha
		resultado += "," + formattedDate;
		// se añaden las calorías
		resultado += "," + calories;
		return resultado;
	}
}
