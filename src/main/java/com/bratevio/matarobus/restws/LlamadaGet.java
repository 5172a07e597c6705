/*
 * Fetches the service base URL plus a method name on a background thread and keeps the HTTP status
 * and body for a listener. onPreExecute may show a blocking dialog, doInBackground fills
 * httpStatus and resultado, and onPostExecute calls completionCode. The dialog is not dismissed
 * here, so the caller has to call quitarProgressDialog, and isLoading reports whether it is still
 * up.
 */
package com.bratevio.matarobus.restws;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bratevio.matarobus.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET of one method of the REST service, off the main thread. completionCode is called on the main
 * thread when the call ends, whatever its outcome: gethttpStatus is then 0 when no answer came.
 */
public class LlamadaGet extends AsyncTask<String, Void, Void> {

	/**
	 * Read only in onPostExecute, so it must be set before the task ends; when null, nobody is
	 * told the call finished.
	 */
	public AsyncListener completionCode;
	private final String metodo;
	private final int timeout;
	private final boolean mostrarDialogo;
	private final String mensaje;
	private final Context context;
	private ProgressDialog progressDialog;
	/**
	 * Stays 0 when the connection throws before a status is read, and resultado then stays empty,
	 * so a listener tells "no answer" from "empty answer" by this value.
	 */
	private int httpStatus = 0;
	private String resultado = "";

	public LlamadaGet(String metodo, int timeout, boolean mostrarDialogo, String mensaje, Context context) {
		this.metodo = metodo;
		this.timeout = timeout;
		this.mostrarDialogo = mostrarDialogo;
		this.mensaje = mensaje;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		if (mostrarDialogo) {
			progressDialog = ProgressDialog.show(context, "", mensaje, true);
		}
	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			// The method is appended to the base URL as it is, so it must carry its own path and
			// query text.
			HttpURLConnection conexion = (HttpURLConnection) new URL(context.getString(R.string.url_servicio) + metodo).openConnection();
			conexion.setConnectTimeout(timeout);
			conexion.setReadTimeout(timeout);
			httpStatus = conexion.getResponseCode();
			// getResponseCode sends the request. A status of 400 or more reads the error stream
			// instead, so a 404 still leaves its body in resultado.
			InputStream entrada = httpStatus < 400 ? conexion.getInputStream() : conexion.getErrorStream();
			ByteArrayOutputStream salida = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// getErrorStream can return null when there is no body; the null check then ends the
			// loop at once and resultado becomes an empty string.
			for (int leidos; entrada != null && (leidos = entrada.read(buffer)) != -1; ) {
				salida.write(buffer, 0, leidos);
			}
			resultado = salida.toString("UTF-8");
			conexion.disconnect();
		} catch (Exception e) {
			// Any failure, including a timeout, is only logged. Fields keep what was set before
			// it, for example a status already read but an empty body.
			Log.d("LlamadaGet", metodo + ": " + e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void nada) {
		if (completionCode != null) {
			completionCode.onComplete();
		}
	}

	public boolean isLoading() {
		return progressDialog != null && progressDialog.isShowing();
	}

	public void quitarProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public int gethttpStatus() {
		return httpStatus;
	}

	public String getResultado() {
		return resultado;
	}
}
