/*
 * ReplacementServer: servidor de sustitución (replacement server) for tests and local runs.
 *
 * It stands in for the services the app talks to, none of which can be reached here: the app's own
 * backend (https://www.server.example/app_server/01produccion/, with Trenhub behind it), BlaBlaCar
 * (/oauth/access_token, /api/v2/trips), Civiclub (/api/insertar_puntos.php) and Facebook's profile
 * picture (/<id>/picture). It is NOT any of the real services; it only speaks their wire protocol
 * and does the work itself:
 *  - users, shared tables (mesas) with their passengers, tickets for sale (billetes), Trenhub sessions,
 *    BlaBlaCar tokens (with expiry) and Civiclub points live in memory (guarded by one lock);
 *  - cities, Trenhub tickets and car trips are read from tab-separated files in <dataDir>
 *    (ciudades.tsv, trenhub.tsv, coches.tsv, version_ciudades.txt); days are offsets from today.
 * One server answers for every host name (the paths do not collide).
 *
 * Needs only the JDK 17. Run in source-file mode:
 *   java stubs/server/ReplacementServer.java <dataDir> <keystore> <storepass> [port, default 443]
 * It prints READY on stdout once it listens on 127.0.0.1.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.*;
import java.time.format.*;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;

import javax.imageio.ImageIO;
import javax.net.ssl.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ReplacementServer {

	static final String PREFIX = "/app_server/01produccion/";
	static final String BASE = "https://www.server.example" + PREFIX;
	/** Fecha de la app en el cable (app's wire date): M/d/yyyy, lenient on zero padding. */
	static final DateTimeFormatter F_APP = DateTimeFormatter.ofPattern("M/d/uuuu").withResolverStyle(ResolverStyle.STRICT);
	static final DateTimeFormatter F_BLABLACAR = DateTimeFormatter.ofPattern("dd/MM/uuuu");
	static final Pattern IMG = Pattern.compile("img/([^/]+)\\.png");
	static final Pattern FACEBOOK = Pattern.compile("/([^/]+)/picture");
	static final int FACEBOOK_COLOR = 0x3B5998;
	/** Vida del token BlaBlaCar (token lifetime), s; -Dblablacar.expires=N to try expiry. */
	static final int TOKEN_SECONDS = Integer.getInteger("blablacar.expires", 3600);
	/** Puntos Civiclub por acción (points per action). */
	static final Map<String, Integer> ACCIONES = Map.of("316", 10, "317", 15, "318", 5);
	static final Object LOCK = new Object();
	static final SecureRandom RANDOM = new SecureRandom();

	// ---- Datos de los ficheros (data files) ----
	record Ciudad(String id, String nombre, String trenhubId, int color, double lat, double lon) {}
	record TicketTrenhub(String nid, String fromTid, String toTid, int offset, String salida, String llegada, String precio, String tipo) {}
	record Coche(String origen, String destino, int offset, String hora, double precio, int libres, int plazas,
			int duracion, int distancia, String marca, String modelo, String id) {}

	static List<Ciudad> mCiudades = new ArrayList<>();
	static List<TicketTrenhub> mTrenhub = new ArrayList<>();
	static List<Coche> mCoches = new ArrayList<>();
	static String mVersionCiudades = "1";

	// ---- Estado en memoria (in-memory store), always used under LOCK ----
	static class Usuario {
		int id; String email, password = "", nombre = "", apellidos = "", genero = "", ano = "", tipo = "EMAIL", idFacebook = "";
	}
	static class Pasajero { String email; int pax; Pasajero(String e, int p) { email = e; pax = p; } }
	static class Mesa {
		int id; String origen, destino, hora; LocalDate fecha; List<Pasajero> pasajeros = new ArrayList<>();
		int total() { return pasajeros.stream().mapToInt(x -> x.pax).sum(); }
		Pasajero pasajero(String email) { return pasajeros.stream().filter(x -> x.email.equalsIgnoreCase(email)).findFirst().orElse(null); }
	}
	static class Billete { int id; String origen, destino, hora, email; LocalDate fecha; double precio; }

	static final List<Usuario> mUsuarios = new ArrayList<>();
	static final List<Mesa> mMesas = new ArrayList<>();
	static final List<Billete> mBilletes = new ArrayList<>();
	static final Set<String> mSesionesTrenhub = new HashSet<>();
	static final Map<String, Instant> mTokensBlablacar = new HashMap<>();
	static final Map<String, Integer> mPuntos = new HashMap<>();
	static int mNextUsuario = 1, mNextMesa = 1, mNextBillete = 1;

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: java ReplacementServer.java <dataDir> <keystore.jks> <storepass> [port]");
			System.exit(2);
		}
		System.setProperty("java.awt.headless", "true");
		cargarDatos(Path.of(args[0]));
		int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
		char[] pass = args[2].toCharArray();
		KeyStore ks = KeyStore.getInstance(new File(args[1]), pass);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", ReplacementServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("READY");
		System.out.flush();
	}

	// ================= Ficheros de datos (data files) =================

	static void cargarDatos(Path dir) throws IOException {
		Path version = dir.resolve("version_ciudades.txt");
		if (Files.exists(version)) mVersionCiudades = Files.readString(version, UTF_8).trim();
		for (String[] c : tsv(dir.resolve("ciudades.tsv")))
			mCiudades.add(new Ciudad(c[0], c[1], c[2], Integer.parseInt(c[3].replace("#", ""), 16),
					c.length > 4 ? Double.parseDouble(c[4]) : 0, c.length > 5 ? Double.parseDouble(c[5]) : 0));
		for (String[] t : tsv(dir.resolve("trenhub.tsv")))
			mTrenhub.add(new TicketTrenhub(t[0], t[1], t[2], Integer.parseInt(t[3]), t[4], t[5], t[6], t[7]));
		for (String[] c : tsv(dir.resolve("coches.tsv")))
			mCoches.add(new Coche(c[0], c[1], Integer.parseInt(c[2]), c[3], Double.parseDouble(c[4]), Integer.parseInt(c[5]),
					Integer.parseInt(c[6]), Integer.parseInt(c[7]), Integer.parseInt(c[8]), c[9], c[10], c[11]));
	}

	/** Filas de un fichero separado por tabuladores; '#' starts a comment line. */
	static List<String[]> tsv(Path f) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String l : Files.readAllLines(f, UTF_8))
			if (!l.isBlank() && !l.startsWith("#")) rows.add(l.split("\t", -1));
		return rows;
	}

	// ================= HTTP =================

	record Resp(int status, String type, byte[] body) {}

	static void handle(HttpExchange ex) throws IOException {
		try {
			Resp r;
			try {
				r = route(ex, ex.getRequestURI().getPath(), params(ex));
			} catch (Exception e) {
				e.printStackTrace();
				r = json(500, obj("error", "internal"));
			}
			ex.getResponseHeaders().set("Content-Type", r.type());
			ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
			if (r.body().length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(r.body()); }
		} finally {
			ex.close();
		}
	}

	static Resp route(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		if (path.startsWith(PREFIX)) {
			String name = path.substring(PREFIX.length());
			Matcher img = IMG.matcher(name);
			if (img.matches()) return imagenCiudad(img.group(1));
			synchronized (LOCK) { return backend(name, p); }
		}
		switch (path) {
			case "/oauth/access_token": return blablacarToken(ex, p);
			case "/api/v2/trips": return blablacarTrips(ex, p);
			case "/api/insertar_puntos.php": synchronized (LOCK) { return civiclub(p); }
			default:
		}
		if (FACEBOOK.matcher(path).matches()) {
			String type = p.getOrDefault("type", "normal");
			int size = type.equals("large") ? 200 : type.equals("normal") ? 100 : 50;
			// Every id gets the same flat-colour square, whereas Facebook's picture endpoint
			// serves that user's own profile photo, normally through a redirect.
			return new Resp(200, "image/png", png(FACEBOOK_COLOR, size, size));
		}
		return json(404, obj("error", "not_found"));
	}

	/** Parámetros de la query y del cuerpo form-urlencoded (body wins). */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		decodificar(p, ex.getRequestURI().getRawQuery(), UTF_8);
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		String ctl = ct == null ? "" : ct.toLowerCase(Locale.ROOT);
		if (body.length > 0 && (ct == null || ctl.startsWith("application/x-www-form-urlencoded"))) {
			Charset cs = UTF_8;
			Matcher m = Pattern.compile("charset=\"?([\\w.:-]+)").matcher(ctl);
			if (m.find() && Charset.isSupported(m.group(1))) cs = Charset.forName(m.group(1));
			decodificar(p, new String(body, cs), cs);
		}
		return p;
	}

	static void decodificar(Map<String, String> p, String s, Charset cs) {
		if (s == null || s.isEmpty()) return;
		for (String par : s.split("&")) {
			if (par.isEmpty()) continue;
			int i = par.indexOf('=');
			try {
				p.put(URLDecoder.decode(i < 0 ? par : par.substring(0, i), cs),
						i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), cs));
			} catch (IllegalArgumentException ignored) {
				// malformed %-escape: the pair is dropped, as PHP would leave it unusable
			}
		}
	}

	// ================= JSON (built by hand) =================

	/** JSON ya construido (already-built JSON text). */
	record Raw(String s) {}

	static String q(String s) {
		StringBuilder b = new StringBuilder(s.length() + 2).append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c == '\n') b.append("\\n");
			else if (c == '\r') b.append("\\r");
			else if (c == '\t') b.append("\\t");
			else if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.append('"').toString();
	}

	static String val(Object v) {
		if (v == null) return "null";
		if (v instanceof Raw r) return r.s();
		if (v instanceof Number || v instanceof Boolean) return v.toString();
		if (v instanceof List<?> l) {
			StringBuilder b = new StringBuilder("[");
			for (Object o : l) b.append(b.length() > 1 ? "," : "").append(val(o));
			return b.append(']').toString();
		}
		return q(v.toString());
	}

	/** Objeto JSON a partir de pares clave/valor (key/value pairs, in order). */
	static Raw obj(Object... kv) {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2)
			b.append(i > 0 ? "," : "").append(q((String) kv[i])).append(':').append(val(kv[i + 1]));
		return new Raw(b.append('}').toString());
	}

	static Resp json(int status, Raw o) { return new Resp(status, "application/json; charset=utf-8", o.s().getBytes(UTF_8)); }
	static Resp ok(Object... kv) { return json(200, obj(kv)); }

	// ================= Utilidades (helpers) =================

	static boolean vacio(String s) { return s == null || s.isBlank(); }
	static String t(String s) { return s == null ? "" : s.trim(); }
	/** Nombre normalizado (no accents, lower case) to compare city names. */
	static String norm(String s) { return Normalizer.normalize(t(s), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT); }
	static LocalDate fecha(String s) { try { return LocalDate.parse(t(s), F_APP); } catch (Exception e) { return null; } }
	static Integer entero(String s) { try { return Integer.valueOf(t(s)); } catch (NumberFormatException e) { return null; } }
	/** Número con punto o coma decimal (decimal point or comma). */
	static Double numero(String s) { try { return Double.valueOf(t(s).replace(',', '.')); } catch (NumberFormatException e) { return null; } }

	static String token() {
		byte[] b = new byte[20];
		RANDOM.nextBytes(b);
		return HexFormat.of().formatHex(b);
	}

	static Ciudad ciudadPorNombre(String nombre) {
		return mCiudades.stream().filter(c -> norm(c.nombre()).equals(norm(nombre))).findFirst().orElse(null);
	}

	static String nombrePorTid(String tid) {
		return mCiudades.stream().filter(c -> c.trenhubId().equals(tid)).map(Ciudad::nombre).findFirst().orElse(tid);
	}

	static byte[] png(int rgb, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static Resp imagenCiudad(String id) throws IOException {
		for (Ciudad c : mCiudades)
			if (c.id().equals(id)) return new Resp(200, "image/png", png(c.color(), 96, 64));
		return json(404, obj("error", "not_found"));
	}

	// ================= Backend propio (own backend) =================

	static Resp backend(String name, Map<String, String> p) {
		switch (name) {
			case "init_estado.php": return initEstado(p);
			case "consultar_ciudades.php": return consultarCiudades();
			case "login_usuario.php": return loginUsuario(p);
			case "insertar_usuario.php": return insertarUsuario(p);
			case "consultar_usuario.php": return consultarUsuario(p);
			case "actualizar_usuario.php": return actualizarUsuario(p);
			case "borrar_usuario.php": return borrarUsuario(p);
			case "consultar_mesas.php": return consultarMesas(p);
			case "insertar_mesa.php": return insertarMesa(p);
			case "unirte_mesa.php": return unirteMesa(p);
			case "borrar_viaje.php": return borrarViaje(p);
			case "consultar_mis_viajes.php": return consultarMisViajes(p);
			case "consultar_billetes_venta.php": return consultarBilletesVenta(p);
			case "insertar_billete.php": return insertarBillete(p);
			case "consultar_mis_billetes.php": return consultarMisBilletes(p);
			case "borrar_billete.php": return borrarBillete(p);
			case "TrenHub/trenHub_getSession.php": return trenhubSession();
			case "TrenHub/trenHub_getTickets.php": return trenhubTickets(p);
			default: return json(404, obj("error", "not_found"));
		}
	}

	static Resp initEstado(Map<String, String> p) {
		Integer so = entero(p.get("id"));
		if (so == null) return ok("success", "0");
		Raw estado = obj("id", 1, "mensaje", "", "url_servidor_pru", BASE, "url_servidor_pre", BASE,
				"url_servidor_pro", BASE, "version_app", "1.0", "version_ciudades", mVersionCiudades, "id_sistema_operativo", so);
		return ok("success", "1", "estado", obj("estado_array", List.of(estado)));
	}

	static Resp consultarCiudades() {
		List<Raw> l = new ArrayList<>();
		for (Ciudad c : mCiudades)
			l.add(obj("id", c.id(), "nombre", c.nombre(), "trenhub_id", c.trenhubId(), "imagen", BASE + "img/" + c.id() + ".png"));
		return ok("success", "1", "ciudades", l);
	}

	// ---- Usuarios (users) ----

	static Usuario usuario(String email) {
		return mUsuarios.stream().filter(u -> u.email.equalsIgnoreCase(t(email))).findFirst().orElse(null);
	}

	static Raw usuarioJson(Usuario u) {
		return obj("id", String.valueOf(u.id), "nombre", u.nombre, "apellidos", u.apellidos, "email", u.email,
				"password", u.password, "genero", u.genero, "ano_nacimiento", u.ano, "registrado", "SI",
				"tipo_registro", u.tipo, "id_facebook", u.idFacebook);
	}

	/** Nombre que ven los demás (name others see): the user's name, else the e-mail's local part. */
	static String nombreDe(String email) {
		Usuario u = usuario(email);
		if (u != null && !u.nombre.isBlank()) return u.nombre;
		int at = email.indexOf('@');
		return at > 0 ? email.substring(0, at) : email;
	}

	static Resp loginUsuario(Map<String, String> p) {
		Usuario u = usuario(p.get("email"));
		if (u == null || !u.password.equals(p.getOrDefault("password", ""))) return ok("success", "0");
		return ok("success", "1", "usuario", usuarioJson(u));
	}

	static Resp insertarUsuario(Map<String, String> p) {
		String email = t(p.get("email"));
		boolean facebook = "FACEBOOK".equalsIgnoreCase(t(p.get("tipo_registro")));
		if (email.isEmpty() || (!facebook && vacio(p.get("password")))) return ok("success", "0");
		if (usuario(email) != null) return ok("success", "2");
		Usuario u = new Usuario();
		u.id = mNextUsuario++;
		u.email = email;
		u.tipo = facebook ? "FACEBOOK" : "EMAIL";
		u.password = facebook ? "" : p.get("password");
		u.idFacebook = t(p.get("id_facebook"));
		rellenar(u, p);
		mUsuarios.add(u);
		return ok("success", "1", "usuario", usuarioJson(u));
	}

	/** Copia los campos de perfil presentes (copies the profile fields that were sent). */
	static void rellenar(Usuario u, Map<String, String> p) {
		if (p.containsKey("nombre")) u.nombre = t(p.get("nombre"));
		if (p.containsKey("apellidos")) u.apellidos = t(p.get("apellidos"));
		if (p.containsKey("genero")) u.genero = t(p.get("genero"));
		if (p.containsKey("ano_nacimiento")) u.ano = t(p.get("ano_nacimiento"));
	}

	static Resp consultarUsuario(Map<String, String> p) {
		Usuario u = usuario(p.get("email"));
		return u == null ? ok("success", "0", "usuarios", List.of()) : ok("success", "1", "usuarios", List.of(usuarioJson(u)));
	}

	static Resp actualizarUsuario(Map<String, String> p) {
		Usuario u = usuario(p.get("email_anterior"));
		if (u == null) return ok("success", "0");
		String nuevo = t(p.get("email"));
		Usuario otro = usuario(nuevo);
		if (otro != null && otro != u) return ok("success", "2");
		rellenar(u, p);
		// Empty password = keep the old one; Facebook accounts keep "".
		if (u.tipo.equals("EMAIL") && !vacio(p.get("password"))) u.password = p.get("password");
		if (!nuevo.isEmpty() && !nuevo.equalsIgnoreCase(u.email)) {
			for (Mesa m : mMesas) for (Pasajero x : m.pasajeros) if (x.email.equalsIgnoreCase(u.email)) x.email = nuevo;
			for (Billete b : mBilletes) if (b.email.equalsIgnoreCase(u.email)) b.email = nuevo;
			Integer puntos = mPuntos.remove(u.email.toLowerCase(Locale.ROOT));
			if (puntos != null) mPuntos.put(nuevo.toLowerCase(Locale.ROOT), puntos);
			u.email = nuevo;
		}
		return ok("success", "1", "usuario", usuarioJson(u));
	}

	static Resp borrarUsuario(Map<String, String> p) {
		Usuario u = usuario(p.get("email"));
		if (u == null && vacio(p.get("email"))) {
			Integer id = entero(p.get("id"));
			u = mUsuarios.stream().filter(x -> id != null && x.id == id).findFirst().orElse(null);
		}
		if (u == null) return ok("success", "0");
		String email = u.email;
		mUsuarios.remove(u);
		for (Mesa m : mMesas) m.pasajeros.removeIf(x -> x.email.equalsIgnoreCase(email));
		mMesas.removeIf(m -> m.pasajeros.isEmpty());
		mBilletes.removeIf(b -> b.email.equalsIgnoreCase(email));
		return ok("success", "1");
	}

	// ---- Mesas (shared tables) ----

	static boolean mismaRuta(String o1, String d1, String o2, String d2) {
		return norm(o1).equals(norm(o2)) && norm(d1).equals(norm(d2));
	}

	static Raw mesaJson(Mesa m, String email) {
		List<Raw> usuarios = new ArrayList<>();
		for (Pasajero x : m.pasajeros) usuarios.add(obj("nombre", nombreDe(x.email), "email", x.email, "num_pax", String.valueOf(x.pax)));
		List<Object> kv = new ArrayList<>(List.of("id_mesa", String.valueOf(m.id), "origen", m.origen, "destino", m.destino,
				"fecha_ida", F_APP.format(m.fecha), "hora", m.hora, "num_total_pax", String.valueOf(m.total()), "usuarios", usuarios));
		if (email != null) kv.addAll(List.of("num_pax", String.valueOf(m.pasajero(email).pax)));
		return obj(kv.toArray());
	}

	static Mesa mesa(String id) {
		Integer n = entero(id);
		return mMesas.stream().filter(m -> n != null && m.id == n).findFirst().orElse(null);
	}

	static Resp consultarMesas(Map<String, String> p) {
		LocalDate f = fecha(p.get("fecha_ida"));
		if (f == null || vacio(p.get("origen")) || vacio(p.get("destino"))) return ok("success", "0", "mesas", List.of());
		List<Raw> l = new ArrayList<>();
		for (Mesa m : mMesas)
			if (m.fecha.equals(f) && mismaRuta(m.origen, m.destino, p.get("origen"), p.get("destino"))) l.add(mesaJson(m, null));
		return ok("success", "1", "mesas", l);
	}

	static Resp insertarMesa(Map<String, String> p) {
		LocalDate f = fecha(p.get("fecha_ida"));
		Integer pax = entero(p.get("num_pax"));
		if (f == null || pax == null || pax < 1 || pax > 4 || vacio(p.get("origen")) || vacio(p.get("destino"))
				|| vacio(p.get("hora")) || vacio(p.get("email"))) return ok("success", "0");
		Mesa m = new Mesa();
		m.id = mNextMesa++;
		m.origen = t(p.get("origen")); m.destino = t(p.get("destino")); m.fecha = f; m.hora = t(p.get("hora"));
		m.pasajeros.add(new Pasajero(t(p.get("email")), pax));
		mMesas.add(m);
		return ok("success", "1", "id_mesa", String.valueOf(m.id));
	}

	static Resp unirteMesa(Map<String, String> p) {
		Mesa m = mesa(p.get("id_mesa"));
		Integer pax = entero(p.get("num_pax"));
		if (m == null || vacio(p.get("email"))) return ok("success", "0");
		if (m.pasajero(t(p.get("email"))) != null) return ok("success", "2");
		if (pax == null || pax < 1 || m.total() + pax > 4) return ok("success", "0");
		m.pasajeros.add(new Pasajero(t(p.get("email")), pax));
		return ok("success", "1");
	}

	static Resp borrarViaje(Map<String, String> p) {
		Mesa m = mesa(p.get("id_mesa"));
		Pasajero x = m == null || vacio(p.get("email")) ? null : m.pasajero(t(p.get("email")));
		if (x == null) return ok("success", "0");
		m.pasajeros.remove(x);
		if (m.pasajeros.isEmpty()) mMesas.remove(m);
		return ok("success", "1");
	}

	static Resp consultarMisViajes(Map<String, String> p) {
		String email = t(p.get("email"));
		List<Raw> l = new ArrayList<>();
		mMesas.stream().filter(m -> !email.isEmpty() && m.pasajero(email) != null)
				.sorted(Comparator.comparing((Mesa m) -> m.fecha).thenComparingInt(m -> m.id))
				.forEach(m -> l.add(mesaJson(m, email)));
		return ok("success", "1", "viajes", l);
	}

	// ---- Billetes en venta (tickets for sale) ----

	static Raw billeteJson(Billete b) {
		return obj("id", String.valueOf(b.id), "origen", b.origen, "destino", b.destino, "fecha_ida", F_APP.format(b.fecha),
				"hora", b.hora, "precio", String.valueOf(b.precio), "email", b.email);
	}

	static Resp consultarBilletesVenta(Map<String, String> p) {
		LocalDate f = fecha(p.get("fecha_ida"));
		if (f == null || vacio(p.get("origen")) || vacio(p.get("destino"))) return ok("success", "0", "billetes", List.of());
		List<Raw> l = new ArrayList<>();
		for (Billete b : mBilletes)
			if (b.fecha.equals(f) && mismaRuta(b.origen, b.destino, p.get("origen"), p.get("destino"))) l.add(billeteJson(b));
		return ok("success", "1", "billetes", l);
	}

	static Resp insertarBillete(Map<String, String> p) {
		LocalDate f = fecha(p.get("fecha_ida"));
		Double precio = numero(p.get("precio"));
		if (f == null || precio == null || !Double.isFinite(precio) || precio < 0 || vacio(p.get("origen")) || vacio(p.get("destino"))
				|| vacio(p.get("hora")) || vacio(p.get("email"))) return ok("success", "0");
		Billete b = new Billete();
		b.id = mNextBillete++;
		b.origen = t(p.get("origen")); b.destino = t(p.get("destino")); b.fecha = f; b.hora = t(p.get("hora"));
		b.precio = precio;
		b.email = t(p.get("email"));
		mBilletes.add(b);
		return ok("success", "1", "id", String.valueOf(b.id));
	}

	static Resp consultarMisBilletes(Map<String, String> p) {
		String email = t(p.get("email"));
		List<Raw> l = new ArrayList<>();
		mBilletes.stream().filter(b -> !email.isEmpty() && b.email.equalsIgnoreCase(email))
				.sorted(Comparator.comparing((Billete b) -> b.fecha).thenComparingInt(b -> b.id))
				.forEach(b -> l.add(billeteJson(b)));
		return ok("success", "1", "billetes", l);
	}

	static Resp borrarBillete(Map<String, String> p) {
		Integer id = entero(p.get("id"));
		boolean borrado = id != null && mBilletes.removeIf(b -> b.id == id);
		return ok("success", borrado ? "1" : "0");
	}

	// ---- Trenhub (behind the own backend) ----

	static Resp trenhubSession() {
		String s = token();
		mSesionesTrenhub.add(s);
		return new Resp(200, "text/plain; charset=utf-8", s.getBytes(UTF_8));
	}

	static Resp trenhubTickets(Map<String, String> p) {
		if (!mSesionesTrenhub.contains(t(p.get("session")))) return ok("error", "session");
		String from = t(p.get("IdOrigen")), to = t(p.get("IdDestino"));
		LocalDate hoy = LocalDate.now();
		List<Raw> l = new ArrayList<>();
		mTrenhub.stream().filter(x -> x.fromTid().equals(from) && x.toTid().equals(to))
				.sorted(Comparator.comparingInt(TicketTrenhub::offset).thenComparing(TicketTrenhub::salida))
				.forEach(x -> l.add(obj("nid", x.nid(), "title", nombrePorTid(x.fromTid()) + " - " + nombrePorTid(x.toTid()),
						"from", obj("tid", x.fromTid()), "to", obj("tid", x.toTid()),
						"date", obj("value", hoy.plusDays(x.offset()) + " 00:00:00", "timezone", "Europe/Madrid",
								"timezone_db", "UTC", "date_type", "datetime"),
						"departure_time", "<span>" + x.salida() + "</span>", "arrival_time", "<span>" + x.llegada() + "</span>",
						"price", obj("value", x.precio()), "train_type", x.tipo())));
		return new Resp(200, "application/json; charset=utf-8", val(l).getBytes(UTF_8));
	}

	// ================= Civiclub =================

	static Resp civiclub(Map<String, String> p) {
		Integer valor = ACCIONES.get(t(p.get("accion")));
		if (valor == null || vacio(p.get("email"))) return ok("success", "0");
		int total = mPuntos.merge(t(p.get("email")).toLowerCase(Locale.ROOT), valor, Integer::sum);
		return ok("success", "1", "puntos", String.valueOf(total));
	}

	// ================= BlaBlaCar =================

	static Resp blablacarToken(HttpExchange ex, Map<String, String> p) {
		if (!ex.getRequestMethod().equals("POST")) return json(405, obj("error", "method_not_allowed"));
		String auth = t(ex.getRequestHeaders().getFirst("Authorization"));
		// Any non-blank Basic value passes and is never decoded, whereas a real OAuth 2 token
		// endpoint checks the client id and secret that it carries.
		if (!auth.regionMatches(true, 0, "Basic ", 0, 6) || auth.substring(6).isBlank()) return json(401, obj("error", "invalid_client"));
		if (!"client_credentials".equals(p.get("grant_type"))) return json(400, obj("error", "unsupported_grant_type"));
		String token = token();
		synchronized (LOCK) {
			mTokensBlablacar.put(token, Instant.now().plusSeconds(TOKEN_SECONDS));
		}
		return ok("access_token", token, "expires_in", TOKEN_SECONDS, "token_type", "bearer");
	}

	static boolean tokenValido(HttpExchange ex, Map<String, String> p) {
		String auth = t(ex.getRequestHeaders().getFirst("Authorization"));
		String token = auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : t(p.get("access_token"));
		synchronized (LOCK) {
			mTokensBlablacar.values().removeIf(exp -> exp.isBefore(Instant.now()));
			return mTokensBlablacar.containsKey(token);
		}
	}

	static String slug(String s) { return norm(s).replaceAll("[^a-z0-9]+", "-"); }
	static String enc(String s) { return URLEncoder.encode(s, UTF_8); }

	static Raw lugar(String ciudad) {
		Ciudad c = ciudadPorNombre(ciudad);
		return obj("city_name", ciudad, "address", ciudad + ", España", "latitude", c == null ? 0.0 : c.lat(),
				"longitude", c == null ? 0.0 : c.lon(), "country_code", "ES");
	}

	static Raw tripJson(Coche c, LocalDate hoy) {
		String pid = c.id();
		String web = "https://www.blablacar.es/trip-" + slug(c.origen()) + "-" + slug(c.destino()) + "-" + pid;
		String color = c.precio() <= 25 ? "GREEN" : c.precio() <= 35 ? "ORANGE" : "RED";
		return obj("links", obj("_self", "https://www.blablacar.es/api/v2/trips/" + pid, "_front", web,
						"_thread", "https://www.blablacar.es/messages/trip/" + pid),
				"frequency", "UNIQUE",
				"departure_date", F_BLABLACAR.format(hoy.plusDays(c.offset())) + " " + c.hora() + ":00",
				"departure_place", lugar(c.origen()), "arrival_place", lugar(c.destino()),
				"price", obj("value", c.precio(), "currency", "EUR", "symbol", "\u20ac",
						"string_value", String.format(new Locale("es", "ES"), "%.2f \u20ac", c.precio()), "price_color", color),
				"seats_left", c.libres(), "seats", c.plazas(),
				"duration", obj("value", c.duracion(), "unity", "s"), "distance", obj("value", c.distancia(), "unity", "km"),
				"permanent_id", pid,
				"car", obj("id", "car-" + pid, "model", c.modelo(), "make", c.marca(), "comfort", "Normal", "comfort_nb_star", 2),
				"viaggio_rosa", false, "freeway", true, "booking_mode", "manual", "booking_type", "online");
	}

	static Resp blablacarTrips(HttpExchange ex, Map<String, String> p) {
		if (!ex.getRequestMethod().equals("GET")) return json(405, obj("error", "method_not_allowed"));
		if (!tokenValido(ex, p)) return json(401, obj("error", "invalid_token"));
		String fn = t(p.get("fn")), tn = t(p.get("tn"));
		LocalDate db, de;
		try {
			db = vacio(p.get("db")) ? null : LocalDate.parse(t(p.get("db")));
			de = vacio(p.get("de")) ? db : LocalDate.parse(t(p.get("de")));
		} catch (Exception e) {
			return json(400, obj("error", "invalid_date"));
		}
		if (fn.isEmpty() || tn.isEmpty()) return json(400, obj("error", "invalid_request"));
		LocalDate hoy = LocalDate.now();
		List<Coche> encontrados = mCoches.stream()
				.filter(c -> norm(c.origen()).equals(norm(fn)) && norm(c.destino()).equals(norm(tn)))
				.filter(c -> {
					LocalDate d = hoy.plusDays(c.offset());
					return (db == null || !d.isBefore(db)) && (de == null || !d.isAfter(de));
				})
				.sorted(Comparator.comparingInt(Coche::offset).thenComparing(Coche::hora)).toList();
		int limit = 10;
		Integer page = entero(p.get("page"));
		int pages = Math.max(1, (encontrados.size() + limit - 1) / limit);
		int pag = page == null || page < 1 ? 1 : Math.min(page, pages);
		List<Raw> trips = new ArrayList<>();
		for (Coche c : encontrados.subList((pag - 1) * limit, Math.min(encontrados.size(), pag * limit))) trips.add(tripJson(c, hoy));
		Raw cuerpo = obj("links", obj("_self", "https://www.blablacar.es" + ex.getRequestURI(),
						"_front", "https://www.blablacar.es/search?fn=" + enc(fn) + "&tn=" + enc(tn)),
				"pager", obj("page", pag, "pages", pages, "total", encontrados.size(), "limit", limit),
				"trips", trips,
				"facets", List.of(obj("name", "hour", "type", "slider", "items", List.of())));
		return json(200, cuerpo);
	}
}
