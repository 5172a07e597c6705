package com.bratevio.matarobus.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.bratevio.matarobus.R;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers shared by the screens: connection state, alerts and toasts, preferences, and the calls
 * to the SIRI SOAP service.
 */
public class BratevioUtils {

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	public static void alert(int titulo, String mensaje, Context context) {
		alert(context.getString(titulo), mensaje, context);
	}

	public static void alert(int titulo, int mensaje, Context context) {
		alert(context.getString(titulo), context.getString(mensaje), context);
	}

	public static void alert(String titulo, String mensaje, Context context) {
		new AlertDialog.Builder(context)
				.setTitle(titulo)
				.setMessage(mensaje)
				.setPositiveButton("OK", null)
				.show();
	}

	public static void toast(String texto, Context context) {
		Toast.makeText(context, texto, Toast.LENGTH_LONG).show();
	}

	public static String getPreferencias(String clave, String porDefecto, Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(clave, porDefecto);
	}

	/**
	 * The time of a SIRI request, as local time: "2026-12-17T10:05:00".
	 */
	public static String generateTimestamp() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}

	/**
	 * Posts the envelope to the SIRI service and returns the result element of its answer (the
	 * first child of the body's response element), or null when the call or the answer fails.
	 */
	public static SoapObject llamarWS(String soapAction, String envelope, int timeout, Context context) {
		try {
			HttpURLConnection conexion = (HttpURLConnection) new URL(context.getString(R.string.url_siri)).openConnection();
			conexion.setConnectTimeout(timeout);
			conexion.setReadTimeout(timeout);
			conexion.setDoOutput(true);
			conexion.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conexion.setRequestProperty("SOAPAction", soapAction);
			try (OutputStream salida = conexion.getOutputStream()) {
				salida.write(envelope.getBytes("UTF-8"));
			}
			if (conexion.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(conexion.getInputStream(), "UTF-8");
			while (!(parser.next() == XmlPullParser.START_TAG && parser.getName().equals("Body"))) {
			}
			parser.nextTag();
			parser.nextTag();
			return (SoapObject) leerElemento(parser);
		} catch (Exception e) {
			Log.d("llamarWS", soapAction + ": " + e);
			return null;
		}
	}

	/**
	 * Reads the element the parser stands on: a SoapObject of its children, or its text when it has
	 * text and no children. An empty element is a SoapObject with no properties.
	 */
	private static Object leerElemento(XmlPullParser parser) throws Exception {
		SoapObject elemento = new SoapObject(parser.getNamespace(), parser.getName());
		StringBuilder texto = new StringBuilder();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String nombre = parser.getName();
				elemento.addProperty(nombre, leerElemento(parser));
			} else if (parser.getEventType() == XmlPullParser.TEXT) {
				texto.append(parser.getText());
			}
		}
		return elemento.getPropertyCount() == 0 && texto.length() > 0 ? texto.toString() : elemento;
	}
}
