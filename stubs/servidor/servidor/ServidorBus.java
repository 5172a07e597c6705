// Stand-in for the app's REST service and for the SIRI SOAP service, which can't be had here: one
// small HTTP server on this machine (127.0.0.1:18080, the addresses in src/main/res/values/ajustes.xml)
// that answers from stubs/servidor/datos.json, and serves the notice images from stubs/servidor/uploads/. Each answer is computed from the request and the
// clock: the notices in force, a line's routes and timetables, stops within a circle, arrivals at a stop, estimated
// minutes, and points of sale by their distance.
// The tests and the start command bring it up themselves; alone, from the project's folder:
//   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=servidor.ServidorBus
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServidorBus {
    public static final int PUERTO = 18080;
    /** Points of sale farther than this from the asked position are left out. */
    static final double RADIO_PUNTOS = 2000;
    /** The clock that every answer is computed from; a test may fix it. */
    public static Clock reloj = Clock.systemDefaultZone();
    /** When false the SIRI service answers 503, as when it is down; only a test's own call sets it. */
    public static boolean siriActivo = true;

    private static HttpServer servidor;
    private static JSONObject datos;

    public static void main(String[] args) throws Exception {
        arrancar();
        System.out.println("Serving http://127.0.0.1:" + PUERTO + "/api/, /siri and /uploads/; Ctrl-C stops it.");
    }

    public static synchronized void arrancar() throws Exception {
        if (servidor != null) {
            return;
        }
        datos = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/servidor/datos.json")), StandardCharsets.UTF_8));
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PUERTO), 0);
        servidor.createContext("/api/", ServidorBus::rest);
        servidor.createContext("/siri", ServidorBus::siri);
        servidor.createContext("/uploads/", ServidorBus::imagen);
        servidor.start();
    }

    public static synchronized void parar() {
        if (servidor != null) {
            servidor.stop(0);
            servidor = null;
        }
        reloj = Clock.systemDefaultZone();
        siriActivo = true;
    }

    private static void rest(HttpExchange intercambio) throws IOException {
        String metodo = intercambio.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> q = new HashMap<>();
        String consulta = intercambio.getRequestURI().getRawQuery();
        for (String par : consulta == null ? new String[0] : consulta.split("&")) {
            String[] claveValor = par.split("=", 2);
            q.put(claveValor[0], claveValor.length > 1 ? URLDecoder.decode(claveValor[1], "UTF-8") : "");
        }
        int estado = 200;
        Object mensaje;
        try {
            switch (metodo) {
                case "avisos":
                    // The notices in force today
                    JSONArray avisos = new JSONArray();
                    String hoy = LocalDate.now(reloj).toString();
                    for (int i = 0; i < datos.getJSONArray("avisos").length(); i++) {
                        JSONObject aviso = datos.getJSONArray("avisos").getJSONObject(i);
                        if (aviso.getString("inicio").compareTo(hoy) <= 0 && hoy.compareTo(aviso.getString("fin")) <= 0) {
                            avisos.put(aviso);
                        }
                    }
                    mensaje = avisos;
                    break;
                case "lineas":
                    mensaje = datos.getJSONArray(metodo);
                    break;
                case "paradas":
                    JSONArray paradas = new JSONArray();
                    for (int i = 0; i < datos.getJSONArray("paradas").length(); i++) {
                        paradas.put(parada(datos.getJSONArray("paradas").getJSONObject(i).getInt("id")));
                    }
                    mensaje = paradas;
                    break;
                case "trayectos":
                    mensaje = trayectos(q.get("linea"));
                    break;
                case "horaspaso":
                    mensaje = horasPaso(q.get("linea"), Integer.parseInt(q.get("trayecto")));
                    break;
                case "tiempoestimado":
                    mensaje = tiempoEstimado(Integer.parseInt(q.get("parada")));
                    break;
                case "puntosdeventa":
                    mensaje = puntosDeVenta(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lng")));
                    break;
                default:
                    estado = 404;
                    mensaje = "no such method: " + metodo;
            }
        } catch (Exception e) {
            estado = 400;
            mensaje = String.valueOf(e);
        }
        try {
            responder(intercambio, estado, "application/json; charset=utf-8", new JSONObject().put("message", mensaje).toString());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static JSONArray trayectos(String linea) throws Exception {
        JSONArray respuesta = new JSONArray();
        for (JSONObject trayecto : trayectosDe(linea)) {
            JSONArray coords = new JSONArray();
            JSONArray stops = new JSONArray();
            JSONArray paradas = trayecto.getJSONArray("paradas");
            for (int i = 0; i < paradas.length(); i++) {
                JSONObject parada = parada(paradas.getInt(i));
                coords.put(new JSONObject().put("Latitude", parada.getDouble("latitude")).put("Longitude", parada.getDouble("longitude")));
                stops.put(parada);
            }
            // No service today gives a null timetable.
            JSONObject salidas = trayecto.getJSONObject("salidas").optJSONObject(String.valueOf(tipoDia()));
            Object horario = salidas == null ? JSONObject.NULL
                    : new JSONObject().put("inicio", salidas.getString("primera") + ":00").put("fin", salidas.getString("ultima") + ":00");
            respuesta.put(new JSONObject().put("id", trayecto.getInt("id")).put("name", trayecto.getString("name"))
                    .put("horario", horario).put("coords", coords).put("stops", stops));
        }
        return respuesta;
    }

    /**
     * horas[day type][trip number, from 1 in departure order][stop id] = "HH:MM". Service ends at
     * midnight, so a late trip leaves out the stops it would reach after it.
     */
    private static JSONObject horasPaso(String linea, int id) throws Exception {
        JSONObject trayecto = null;
        for (JSONObject candidato : trayectosDe(linea)) {
            if (candidato.getInt("id") == id) {
                trayecto = candidato;
            }
        }
        if (trayecto == null) {
            throw new IllegalArgumentException("no route " + id + " on line " + linea);
        }
        JSONObject horas = new JSONObject();
        for (int tipo = 1; tipo <= 3; tipo++) {
            JSONObject vueltas = new JSONObject();
            List<Integer> salidas = salidas(trayecto, tipo);
            for (int k = 0; k < salidas.size(); k++) {
                JSONObject vuelta = new JSONObject();
                for (int i = 0; i < trayecto.getJSONArray("paradas").length(); i++) {
                    int minuto = salidas.get(k) + trayecto.getJSONArray("minutos").getInt(i);
                    if (minuto < 24 * 60) {
                        vuelta.put(String.valueOf(trayecto.getJSONArray("paradas").getInt(i)), String.format("%02d:%02d", minuto / 60, minuto % 60));
                    }
                }
                vueltas.put(String.valueOf(k + 1), vuelta);
            }
            horas.put(String.valueOf(tipo), vueltas);
        }
        return new JSONObject().put("tipodia", tipoDia()).put("horas", horas);
    }

    /**
     * For each line through the stop, the whole minutes to its next scheduled pass today.
     */
    private static JSONArray tiempoEstimado(int parada) throws Exception {
        ZonedDateTime ahora = ZonedDateTime.now(reloj);
        int minutoAhora = ahora.getHour() * 60 + ahora.getMinute();
        JSONArray respuesta = new JSONArray();
        for (int l = 0; l < datos.getJSONArray("lineas").length(); l++) {
            String linea = datos.getJSONArray("lineas").getJSONObject(l).getString("id");
            int proximo = Integer.MAX_VALUE;
            for (JSONObject trayecto : trayectosDe(linea)) {
                int i = indice(trayecto.getJSONArray("paradas"), parada);
                for (int salida : i < 0 ? new ArrayList<Integer>() : salidas(trayecto, tipoDia())) {
                    int minuto = salida + trayecto.getJSONArray("minutos").getInt(i);
                    if (minuto >= minutoAhora) {
                        proximo = Math.min(proximo, minuto);
                    }
                }
            }
            if (proximo != Integer.MAX_VALUE) {
                respuesta.put(new JSONObject().put("id_linea", linea).put("tiemporestante", proximo - minutoAhora));
            }
        }
        return respuesta;
    }

    private static JSONArray puntosDeVenta(double lat, double lng) throws Exception {
        List<JSONObject> cercanos = new ArrayList<>();
        JSONArray puntos = datos.getJSONArray("puntosdeventa");
        for (int i = 0; i < puntos.length(); i++) {
            JSONObject punto = new JSONObject(puntos.getJSONObject(i).toString());
            double distancia = distancia(lat, lng, punto.getDouble("latitud"), punto.getDouble("longitud"));
            if (distancia <= RADIO_PUNTOS) {
                cercanos.add(punto.put("distance", distancia));
            }
        }
        cercanos.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
        return new JSONArray(cercanos);
    }

    /** A notice's image: the file of that name in stubs/servidor/uploads/. */
    private static void imagen(HttpExchange intercambio) throws IOException {
        Path fichero = Paths.get("stubs/servidor/uploads", intercambio.getRequestURI().getPath().substring("/uploads/".length()));
        if (!Files.isRegularFile(fichero)) {
            responder(intercambio, 404, "text/plain", "no such file: " + fichero.getFileName());
            return;
        }
        responder(intercambio, 200, URLConnection.guessContentTypeFromName(fichero.toString()), Files.readAllBytes(fichero));
    }

    private static void siri(HttpExchange intercambio) throws IOException {
        String peticion = new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!siriActivo) {
            responder(intercambio, 503, "text/plain", "SIRI service unavailable");
            return;
        }
        String accion = intercambio.getRequestHeaders().getFirst("SOAPAction").replace("\"", "");
        String metodo = accion.substring(accion.lastIndexOf('/') + 1);
        String respuesta;
        try {
            if (metodo.equals("StopPointsDiscovery")) {
                respuesta = paradasEnCirculo(Double.parseDouble(valor(peticion, "Latitude")), Double.parseDouble(valor(peticion, "Longitude")),
                        Double.parseDouble(valor(peticion, "Precision")));
            } else if (metodo.equals("GetStopMonitoring")) {
                respuesta = llegadas(Integer.parseInt(valor(peticion, "MonitoringRef")));
            } else {
                throw new IllegalArgumentException("no such action: " + accion);
            }
        } catch (Exception e) {
            // Every failure here goes out as faultcode soap:Client, even one raised while reading
            // the server's own data, whereas SOAP 1.1 keeps soap:Server for faults on the server's
            // side.
            responder(intercambio, 500, "text/xml; charset=utf-8", "<?xml version='1.0' encoding='utf-8'?><soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'>"
                    + "<soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + texto(String.valueOf(e)) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
            return;
        }
        responder(intercambio, 200, "text/xml; charset=utf-8", "<?xml version='1.0' encoding='utf-8'?><soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'><soap:Body>"
                + "<" + metodo + "Response xmlns='http://tempuri.org/'><" + metodo + "Result><Answer xmlns=''>" + respuesta + "</Answer></" + metodo + "Result></"
                + metodo + "Response></soap:Body></soap:Envelope>");
    }

    private static String paradasEnCirculo(double lat, double lng, double radio) throws Exception {
        StringBuilder respuesta = new StringBuilder();
        for (int i = 0; i < datos.getJSONArray("paradas").length(); i++) {
            JSONObject parada = parada(datos.getJSONArray("paradas").getJSONObject(i).getInt("id"));
            if (distancia(lat, lng, parada.getDouble("latitude"), parada.getDouble("longitude")) <= radio) {
                respuesta.append("<AnnotatedStopPointRef><StopPointRef>").append(parada.getInt("id")).append("</StopPointRef><StopName>")
                        .append(texto(parada.getString("name"))).append("</StopName><Lines>");
                // One entry for each route through the stop, so a line can come twice.
                for (int t = 0; t < datos.getJSONArray("trayectos").length(); t++) {
                    JSONObject trayecto = datos.getJSONArray("trayectos").getJSONObject(t);
                    if (indice(trayecto.getJSONArray("paradas"), parada.getInt("id")) >= 0) {
                        respuesta.append("<LineDirection><LineRef>").append(trayecto.getString("linea")).append("</LineRef></LineDirection>");
                    }
                }
                respuesta.append("</Lines><Location><Longitude>").append(parada.getDouble("longitude")).append("</Longitude><Latitude>")
                        .append(parada.getDouble("latitude")).append("</Latitude></Location></AnnotatedStopPointRef>");
            }
        }
        return respuesta.toString();
    }

    /**
     * The vehicles in service (their trip has left its first stop) that have yet to reach the stop,
     * soonest first, each with its distance along the route from the last stop it passed.
     */
    private static String llegadas(int parada) throws Exception {
        ZonedDateTime ahora = ZonedDateTime.now(reloj);
        ZonedDateTime hoy = ahora.toLocalDate().atStartOfDay(ahora.getZone());
        long segundoAhora = ahora.toLocalTime().toSecondOfDay();
        TreeMap<String, String> visitas = new TreeMap<>();
        for (int t = 0; t < datos.getJSONArray("trayectos").length(); t++) {
            JSONObject trayecto = datos.getJSONArray("trayectos").getJSONObject(t);
            JSONArray paradas = trayecto.getJSONArray("paradas");
            JSONArray minutos = trayecto.getJSONArray("minutos");
            int i = indice(paradas, parada);
            List<Integer> salidas = salidas(trayecto, tipoDia());
            for (int k = 0; i >= 0 && k < salidas.size(); k++) {
                long llegada = (salidas.get(k) + minutos.getInt(i)) * 60L;
                if (salidas.get(k) * 60L > segundoAhora || llegada < segundoAhora) {
                    continue;
                }
                // The vehicle is placed at the last stop its timetable has already reached, so
                // DistanceFromStop is measured along the route from that stop, where a SIRI
                // service gives the distance from the vehicle's tracked position.
                int pasada = 0;
                while (pasada < i && (salidas.get(k) + minutos.getInt(pasada + 1)) * 60L <= segundoAhora) {
                    pasada++;
                }
                double metros = 0;
                for (int j = pasada; j < i; j++) {
                    JSONObject a = parada(paradas.getInt(j)), b = parada(paradas.getInt(j + 1));
                    metros += distancia(a.getDouble("latitude"), a.getDouble("longitude"), b.getDouble("latitude"), b.getDouble("longitude"));
                }
                JSONObject origen = parada(paradas.getInt(0)), destino = parada(paradas.getInt(paradas.length() - 1));
                // Expected arrival and departure are both the timetabled minute, with no delay or
                // dwell, whereas in SIRI the expected times are real-time predictions, set beside
                // the scheduled aimed times.
                String hora = hoy.plusSeconds(llegada).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ"));
                visitas.put(String.format("%08d-%04d-%04d", llegada, trayecto.getInt("id"), k), "<MonitoredStopVisit><MonitoredVehicleJourney>"
                        + "<LineRef>" + trayecto.getString("linea") + "</LineRef>"
                        + "<OriginRef>" + origen.getInt("id") + "</OriginRef><OriginName>" + texto(origen.getString("name")) + "</OriginName>"
                        + "<DestinationRef>" + destino.getInt("id") + "</DestinationRef><DestinationName>" + texto(destino.getString("name")) + "</DestinationName>"
                        + "<VehicleRef>" + (trayecto.getInt("id") * 1000 + k + 1) + "</VehicleRef>"
                        + "<MonitoredCall><DistanceFromStop>" + Math.round(metros) + "</DistanceFromStop>"
                        + "<ExpectedArrivalTime>" + hora + "</ExpectedArrivalTime><ExpectedDepartureTime>" + hora + "</ExpectedDepartureTime>"
                        + "</MonitoredCall></MonitoredVehicleJourney></MonitoredStopVisit>");
            }
        }
        StringBuilder respuesta = new StringBuilder("<StopMonitoringDelivery><ResponseTimestamp>")
                .append(ahora.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS"))).append("</ResponseTimestamp>");
        for (String visita : visitas.values()) {
            respuesta.append(visita);
        }
        return respuesta.append("</StopMonitoringDelivery>").toString();
    }

    /** 1 weekdays, 2 Saturdays, 3 Sundays. */
    private static int tipoDia() {
        DayOfWeek dia = ZonedDateTime.now(reloj).getDayOfWeek();
        return dia == DayOfWeek.SATURDAY ? 2 : dia == DayOfWeek.SUNDAY ? 3 : 1;
    }

    /** The route's departures on that day type, in minutes from midnight. */
    private static List<Integer> salidas(JSONObject trayecto, int tipo) throws Exception {
        List<Integer> salidas = new ArrayList<>();
        JSONObject dia = trayecto.getJSONObject("salidas").optJSONObject(String.valueOf(tipo));
        if (dia != null) {
            for (int m = minutos(dia.getString("primera")); m <= minutos(dia.getString("ultima")); m += dia.getInt("cada")) {
                salidas.add(m);
            }
        }
        return salidas;
    }

    private static List<JSONObject> trayectosDe(String linea) throws Exception {
        List<JSONObject> trayectos = new ArrayList<>();
        for (int t = 0; t < datos.getJSONArray("trayectos").length(); t++) {
            if (datos.getJSONArray("trayectos").getJSONObject(t).getString("linea").equals(linea)) {
                trayectos.add(datos.getJSONArray("trayectos").getJSONObject(t));
            }
        }
        return trayectos;
    }

    /** A stop with the lines whose routes go through it. */
    private static JSONObject parada(int id) throws Exception {
        JSONArray paradas = datos.getJSONArray("paradas");
        for (int i = 0; i < paradas.length(); i++) {
            if (paradas.getJSONObject(i).getInt("id") == id) {
                JSONObject parada = new JSONObject(paradas.getJSONObject(i).toString());
                JSONArray lineas = new JSONArray();
                List<String> vistas = new ArrayList<>();
                for (int t = 0; t < datos.getJSONArray("trayectos").length(); t++) {
                    JSONObject trayecto = datos.getJSONArray("trayectos").getJSONObject(t);
                    if (indice(trayecto.getJSONArray("paradas"), id) >= 0 && !vistas.contains(trayecto.getString("linea"))) {
                        vistas.add(trayecto.getString("linea"));
                        lineas.put(new JSONObject().put("id", trayecto.getString("linea")));
                    }
                }
                return parada.put("lineas", lineas);
            }
        }
        throw new IllegalArgumentException("no stop " + id);
    }

    private static int indice(JSONArray lista, int valor) throws Exception {
        for (int i = 0; i < lista.length(); i++) {
            if (lista.getInt(i) == valor) {
                return i;
            }
        }
        return -1;
    }

    private static int minutos(String hora) {
        String[] partes = hora.split(":");
        return Integer.parseInt(partes[0]) * 60 + Integer.parseInt(partes[1]);
    }

    /** Great-circle distance in metres. */
    static double distancia(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String valor(String xml, String etiqueta) {
        // Reads the text of the first element anywhere in the request whose tag starts with this
        // name; unlike an XML parser, it ignores nesting, misses a tag written with a namespace
        // prefix and leaves entities such as &amp; undecoded.
        Matcher m = Pattern.compile("<" + etiqueta + "[^>]*>([^<]*)</").matcher(xml);
        if (!m.find()) {
            throw new IllegalArgumentException("no " + etiqueta + " in the request");
        }
        return m.group(1).trim();
    }

    private static String texto(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void responder(HttpExchange intercambio, int estado, String tipo, String cuerpo) throws IOException {
        responder(intercambio, estado, tipo, cuerpo.getBytes(StandardCharsets.UTF_8));
    }

    private static void responder(HttpExchange intercambio, int estado, String tipo, byte[] bytes) throws IOException {
        intercambio.getResponseHeaders().set("Content-Type", tipo);
        intercambio.sendResponseHeaders(estado, bytes.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(bytes);
        }
    }
}
