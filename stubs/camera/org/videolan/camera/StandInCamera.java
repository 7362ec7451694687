/*
 * Stand-in for the WiFi dash camera (a device, not a library). It serves the camera's JSON control
 * protocol on port 7878 and raw file bytes on port 8787 of the loopback address named by the system
 * property "camera.host" (default 127.0.0.1), from a folder of real files
 * (standing for the camera's /tmp/fuse_d, holding DCIM/<folder>/<files>) and its own state: session
 * token, settings, record state and mode. Every control connection is paired with the data
 * connection accepted just before it, as the app opens data first and then control. Replies go out
 * as one compact JSON object per write, spaced apart, so the app's parsers can split them. Plain
 * Java, test code only: the app never uses it.
 */
package org.videolan.camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInCamera {
	private static final int CTRL_PORT = 7878, DATA_PORT = 8787;
	private static final String FUSE = "/tmp/fuse_d";
	private static final long GAP_MS = 80;
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
			.withZone(ZoneId.systemDefault());
	private static final String[][] DEFAULTS = { { "video_resolution", "1920x1080 30P 16:9" },
			{ "video_quality", "fine" }, { "video_stamp", "off" }, { "photo_size", "12M (4000x3000 4:3)" },
			{ "photo_stamp", "off" }, { "capture_mode", "precise quality" }, { "language", "english" },
			{ "mic", "on" }, { "display_brightness", "60" }, { "g_sensor_threshold", "middle" },
			{ "metering_mode", "center" }, { "version", "V1.0.0" }, { "stream_type", "rtsp" },
			{ "stream_while_record", "on" }, { "std_def_video", "on" }, { "save_low_resolution_clip", "on" },
			{ "stream_out_type", "rtsp" } };

	private final File root;
	private final String projectName;
	private final Map<String, String> settings = new LinkedHashMap<>();
	private final List<String> received = new ArrayList<>();
	private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
	private final LinkedBlockingDeque<Conn> unpairedData = new LinkedBlockingDeque<>();
	private ServerSocket ctrlServer, dataServer;
	private Thread[] acceptors = new Thread[0];
	private int token;
	private boolean recording;
	private long recordStart;
	private String mode = "record_mode";

	public StandInCamera(File root, String projectName) {
		this.root = root;
		this.projectName = projectName;
		resetSettings();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: StandInCamera <folder holding DCIM> <project name>");
			System.exit(2);
		}
		new StandInCamera(new File(args[0]), args[1]).start();
		System.out.println("stand-in camera on " + HOST + ":" + CTRL_PORT + " and :" + DATA_PORT);
		Thread.currentThread().join();
	}

	public synchronized void start() throws IOException {
		if (ctrlServer != null) {
			return;
		}
		dataServer = listen(DATA_PORT);
		try {
			ctrlServer = listen(CTRL_PORT);
		} catch (IOException e) {
			dataServer.close();
			dataServer = null;
			throw e;
		}
		final ServerSocket data = dataServer, ctrl = ctrlServer;
		acceptors = new Thread[] { daemon(() -> acceptLoop(data, false), "camera-accept-data"),
				daemon(() -> acceptLoop(ctrl, true), "camera-accept-control") };
	}

	public void stop() {
		Thread[] waitFor;
		synchronized (this) {
			closeQuietly(ctrlServer);
			closeQuietly(dataServer);
			ctrlServer = dataServer = null;
			waitFor = acceptors;
			acceptors = new Thread[0];
		}
		for (Conn c : conns.toArray(new Conn[0])) {
			try {
				c.socket.setSoLinger(true, 0); // gone, not a polite close: the phone's reads fail
			} catch (IOException e) {
				// already closed
			}
			c.close();
		}
		unpairedData.clear();
		for (Thread t : waitFor) { // a listener blocked in accept is released only when its thread leaves
			try {
				t.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public synchronized String getSetting(String type) {
		return settings.get(type);
	}

	public synchronized boolean isRecording() {
		return recording;
	}

	public synchronized String getMode() {
		return mode;
	}

	public List<String> received() {
		synchronized (received) {
			return new ArrayList<>(received);
		}
	}

	public void notify(String type) {
		notify(type, null);
	}

	/** The camera's own record button: starts or stops recording and says so to every control connection. */
	public void record(boolean on) {
		synchronized (this) {
			if (on && !recording) {
				recordStart = System.currentTimeMillis();
			}
			recording = on;
		}
		notify(on ? "starting_video_record" : "video_record_complete");
	}

	/** Pushes {"msg_id":7,"type":..[,"param":..]} to every open control connection. */
	public void notify(String type, String param) {
		for (Conn c : conns) {
			if (c.control) {
				c.send(note(type, param), null);
			}
		}
	}

	// ---- connections ----

	private static final String HOST = System.getProperty("camera.host", "127.0.0.1");

	private static ServerSocket listen(int port) throws IOException {
		ServerSocket s = new ServerSocket();
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress(InetAddress.getByName(HOST), port));
		return s;
	}

	private void acceptLoop(ServerSocket server, boolean control) {
		while (true) {
			Socket s;
			try {
				s = server.accept();
			} catch (IOException e) {
				return; // closed by stop()
			}
			try {
				Conn c = new Conn(s, control);
				conns.add(c);
				if (control) {
					// The data connection accepted just before. Two pairs opened within the same
					// instant can't be told apart; the app opens its second pair much later.
					c.data = unpairedData.pollLast();
					daemon(() -> serve(c), "camera-control-reader");
				} else {
					unpairedData.addLast(c);
				}
			} catch (IOException e) {
				closeQuietly(s);
			}
		}
	}

	private void serve(Conn c) {
		try {
			if (c.data == null) { // the data accept thread has not handed it over yet
				c.data = unpairedData.poll(2, TimeUnit.SECONDS);
			}
			BufferedReader in = new BufferedReader(
					new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty()) {
					continue;
				}
				synchronized (received) {
					received.add(line);
				}
				Map<String, String> m = parse(line);
				if (m != null && m.get("msg_id") != null) {
					try {
						handle(c, m);
					} catch (RuntimeException | IOException e) {
						e.printStackTrace(); // still one reply, so the SCJ parser's read returns
						c.send(plain(-1, Integer.parseInt(m.get("msg_id"))), null);
					}
				}
			}
		} catch (IOException | InterruptedException e) {
			// connection closed
		}
		c.close();
		if (c.data != null) {
			c.data.close();
		}
	}

	private interface Job {
		void run() throws Exception;
	}

	/** One accepted socket with a single worker thread that performs its writes in order. */
	private final class Conn {
		final Socket socket;
		final boolean control;
		final OutputStream out;
		final LinkedBlockingQueue<Job> jobs = new LinkedBlockingQueue<>();
		/** Bumped by 1287 so a transfer in progress on this pair stops. */
		final AtomicInteger transfer = new AtomicInteger();
		final Thread worker;
		volatile Conn data;
		private long lastWrite;

		Conn(Socket socket, boolean control) throws IOException {
			this.socket = socket;
			this.control = control;
			socket.setTcpNoDelay(true);
			if (!control) {
				socket.setSendBufferSize(64 * 1024); // so that a 1287 stops a transfer soon
			}
			out = socket.getOutputStream();
			worker = daemon(this::work, control ? "camera-control-writer" : "camera-data-writer");
		}

		private void work() {
			try {
				while (true) {
					jobs.take().run();
				}
			} catch (InterruptedException e) {
				// stopped
			} catch (Exception e) {
				close();
			}
		}

		/** Writes one JSON object, at least GAP_MS after the previous one, then runs after. */
		void send(String json, Job after) {
			jobs.add(() -> {
				long wait = lastWrite + GAP_MS - System.currentTimeMillis();
				if (wait > 0) {
					Thread.sleep(wait);
				}
				out.write(json.getBytes(StandardCharsets.UTF_8));
				out.flush();
				lastWrite = System.currentTimeMillis();
				if (after != null) {
					after.run();
				}
			});
		}

		void close() {
			conns.remove(this);
			unpairedData.remove(this);
			closeQuietly(socket);
			worker.interrupt();
		}
	}

	// ---- commands ----

	private void handle(Conn c, Map<String, String> m) throws IOException {
		int id;
		try {
			id = Integer.parseInt(m.get("msg_id"));
		} catch (NumberFormatException e) {
			return;
		}
		String type = m.get("type"), param = m.get("param");
		switch (id) {
		case 257:
			synchronized (this) {
				c.send(obj("rval", 0, "msg_id", id, "param", ++token), null);
			}
			break;
		case 11:
			c.send(obj("rval", 0, "msg_id", id, "project_name", projectName), null);
			break;
		case 1: {
			String v;
			synchronized (this) {
				v = "ck100_app_status".equals(type) ? mode
						: "app_status".equals(type) ? (recording ? "record" : "vf")
						: type == null ? null : settings.get(type);
			}
			c.send(v == null ? obj("rval", -1, "msg_id", id, "type", String.valueOf(type))
					: obj("rval", 0, "msg_id", id, "type", type, "param", v), null);
			break;
		}
		case 2:
			if (type == null) {
				c.send(plain(-1, id), null);
			} else if ("lens_angle".equals(type) && param != null && param.matches("left|right|stop")) {
				c.send(obj("rval", 0, "msg_id", id, "type", "lens_angle_" + param), null); // a lens turn
			} else {
				synchronized (this) {
					if (param != null) {
						settings.put(type, param);
					}
				}
				c.send(obj("rval", 0, "msg_id", id, "type", type), null);
			}
			break;
		case 1282:
			c.send(listing(param), null);
			break;
		case 1285:
			getFile(c, resolve(param));
			break;
		case 1025:
			thumbnail(c, resolve(param), type);
			break;
		case 1281: {
			File f = resolve(param);
			c.send(plain(f != null && f.isFile() && f.delete() ? 0 : -1, id), null);
			break;
		}
		case 1287:
			c.transfer.incrementAndGet();
			c.send(plain(0, id), null);
			break;
		case 4:
			format();
			c.send(plain(0, id), null);
			break;
		case 4098:
			synchronized (this) {
				if (param != null) {
					settings.put("metering_mode", param);
				}
			}
			c.send(plain(0, id), null);
			break;
		case 4099:
			resetSettings();
			c.send(plain(0, id), null);
			break;
		// Here the record commands only set the flag and the start time that 515 reads back,
		// unlike a real dash camera, which writes video files under DCIM while it records; no file
		// appears here.
		case 513:
		case 514:
			synchronized (this) {
				if (id == 513 && !recording) {
					recordStart = System.currentTimeMillis();
				}
				recording = id == 513;
			}
			c.send(plain(0, id), null);
			break;
		case 515: {
			long seconds;
			synchronized (this) {
				seconds = recording ? (System.currentTimeMillis() - recordStart) / 1000 : 0;
			}
			c.send(obj("rval", 0, "msg_id", id, "param", seconds), null);
			break;
		}
		case 769:
			c.send(plain(takePhoto() ? 0 : -1, id), null);
			break;
		case 6146: {
			boolean enter;
			synchronized (this) {
				enter = !"dv_mode".equals(mode);
				mode = enter ? "dv_mode" : "record_mode";
			}
			c.send(plain(0, id), null);
			c.send(note(enter ? "in_dv_mode" : "out_dv_mode", null), null);
			break;
		}
		case 6148:
		case 6145:
			setMode(id == 6148 ? "photo_mode" : "record_mode");
			c.send(plain(0, id), null);
			c.send(note(id == 6148 ? "in_photo_mode" : "out_photo_mode", null), null);
			break;
		case 5633: {
			boolean lens = "1".equals(param);
			setMode(lens ? "lens_angle_mode" : "record_mode");
			c.send(plain(0, id), null);
			c.send(note(lens ? "lens_angle" : "recording", null), null);
			break;
		}
		case 3:
		case 6:
		case 258:
		case 259:
		case 260:
		case 5889:
		case 6147:
		case 6149:
			c.send(plain(0, id), null);
			break;
		case 1793:
			break; // the app's answer to a session query, which this camera never sends
		default:
			c.send(plain(-1, id), null);
			break;
		}
	}

	private synchronized void setMode(String m) {
		mode = m;
	}

	private synchronized void resetSettings() {
		settings.clear();
		for (String[] kv : DEFAULTS) {
			settings.put(kv[0], kv[1]);
		}
	}

	/** Maps "/tmp/fuse_d/..." to a file under root; null when it is outside root. */
	private File resolve(String path) {
		if (path == null || !path.trim().startsWith(FUSE)) {
			return null;
		}
		try {
			File f = new File(root, path.trim().substring(FUSE.length()));
			String base = root.getCanonicalPath(), p = f.getCanonicalPath();
			return p.equals(base) || p.startsWith(base + File.separator) ? f : null;
		} catch (IOException e) {
			return null;
		}
	}

	private String listing(String param) {
		String[] parts = param == null ? new String[0] : param.trim().split("\\s+");
		boolean dirs = Arrays.asList(parts).contains("-D");
		File dir = parts.length == 0 ? null : resolve(parts[0]);
		File[] files = dir == null ? null : dir.listFiles();
		StringBuilder sb = new StringBuilder("{\"rval\":0,\"msg_id\":1282,\"listing\":[");
		if (files != null) {
			Arrays.sort(files, Comparator.comparing(File::getName));
			boolean first = true;
			for (File f : files) {
				if (dirs ? !f.isDirectory() : !f.isFile()) {
					continue;
				}
				String value = DATE.format(Instant.ofEpochMilli(f.lastModified()));
				sb.append(first ? "" : ",").append('{').append(quote(f.getName())).append(':').append(quote(value))
						.append('}');
				first = false;
			}
		}
		return sb.append("]}").toString();
	}

	private void getFile(Conn c, File f) {
		if (f == null || !f.isFile()) {
			c.send(plain(-1, 1285), null);
			return;
		}
		Conn d = c.data;
		int gen = c.transfer.get();
		c.send(obj("rval", 0, "msg_id", 1285, "size", f.length(), "rem_size", 0), () -> {
			if (d != null) {
				d.jobs.add(() -> {
					Thread.sleep(200);
					try (InputStream in = new FileInputStream(f)) {
						byte[] buf = new byte[16 * 1024];
						int n;
						while ((n = in.read(buf)) > 0) {
							if (c.transfer.get() != gen) {
								return; // cancelled by 1287
							}
							d.out.write(buf, 0, n);
							d.out.flush();
						}
					}
					Thread.sleep(100);
					if (c.transfer.get() == gen) {
						c.send(note("get_file_complete", null), null);
					}
				});
			}
		});
	}

	private void thumbnail(Conn c, File f, String type) throws IOException {
		if (f == null || !f.isFile()) {
			c.send(plain(-1, 1025), null);
			return;
		}
		byte[] bytes = "IDR".equals(type) ? idrFrame(f) : "thumb".equals(type) ? scaledJpeg(f, 160)
				: Files.readAllBytes(f.toPath());
		Conn d = c.data;
		int gen = c.transfer.get();
		c.send(obj("rval", 0, "msg_id", 1025, "size", bytes.length, "md5sum", md5(bytes)), () -> {
			if (d != null) {
				d.jobs.add(() -> {
					Thread.sleep(1000); // the app reads them once its main thread has taken in the size
					if (c.transfer.get() == gen) {
						d.out.write(bytes);
						d.out.flush();
					}
				});
			}
		});
	}

	/** The first H.264 IDR NAL unit (start code included), or the file's first 4096 bytes. */
	static byte[] idrFrame(File f) throws IOException {
		byte[] b;
		try (InputStream in = new FileInputStream(f)) {
			b = in.readNBytes(8 << 20);
		}
		int start = -1;
		for (int i = 0; i + 3 < b.length; i++) {
			int sc = b[i] != 0 || b[i + 1] != 0 ? 0 : b[i + 2] == 1 ? 3 : b[i + 2] == 0 && b[i + 3] == 1 ? 4 : 0;
			if (sc == 0) {
				continue;
			}
			if (start >= 0) {
				return Arrays.copyOfRange(b, start, i);
			}
			if (i + sc < b.length && (b[i + sc] & 0x1F) == 5) {
				start = i;
			}
			i += sc - 1;
		}
		return start >= 0 ? Arrays.copyOfRange(b, start, b.length) : Arrays.copyOf(b, Math.min(b.length, 4096));
	}

	/** The photo scaled down to the given width as JPEG; the file's bytes if it can't be decoded. */
	static byte[] scaledJpeg(File f, int width) throws IOException {
		BufferedImage src;
		try {
			src = ImageIO.read(f);
		} catch (IOException e) {
			src = null;
		}
		if (src == null) {
			return Files.readAllBytes(f.toPath());
		}
		int w = Math.min(width, src.getWidth()), h = Math.max(1, src.getHeight() * w / src.getWidth());
		BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = dst.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, w, h, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(dst, "jpg", out);
		return out.toByteArray();
	}

	/** Deletes every file under DCIM's folders; the folders stay. */
	private void format() throws IOException {
		File dcim = new File(root, "DCIM");
		if (!dcim.isDirectory()) {
			return;
		}
		try (Stream<java.nio.file.Path> walk = Files.walk(dcim.toPath())) {
			walk.filter(Files::isRegularFile).forEach(p -> p.toFile().delete());
		}
	}

	/** Writes a new small JPEG into the newest DCIM folder, numbered on from the photos in DCIM. */
	private boolean takePhoto() {
		File dcim = new File(root, "DCIM");
		File[] dirs = dcim.listFiles(File::isDirectory);
		if (dirs == null || dirs.length == 0) {
			dirs = new File[] { new File(dcim, "100MEDIA") };
		}
		Arrays.sort(dirs, Comparator.comparing(File::getName));
		File dir = dirs[dirs.length - 1];
		Pattern p = Pattern.compile("(.*?)(\\d+)(\\.jpe?g)", Pattern.CASE_INSENSITIVE);
		String prefix = "IMG", ext = ".jpg";
		int digits = 4;
		long last = 0;
		for (File d : dirs) {
			String[] names = d.list();
			for (String n : names == null ? new String[0] : names) {
				Matcher mt = p.matcher(n);
				if (mt.matches() && !n.toLowerCase().contains("_thm") && Long.parseLong(mt.group(2)) >= last) {
					last = Long.parseLong(mt.group(2));
					prefix = mt.group(1);
					digits = mt.group(2).length();
					ext = mt.group(3);
				}
			}
		}
		File photo;
		do {
			photo = new File(dir, prefix + String.format("%0" + digits + "d", ++last) + ext);
		} while (photo.exists());
		// Unlike a real camera, which captures through its lens, the photo is drawn: a 640x480
		// blue frame with a yellow circle moved right by (last % 10) × 30 pixels, so photo number
		// 12 has its circle at x = 120 + 2 × 30 = 180 and successive photos differ.
		BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(40, 90, 160));
		g.fillRect(0, 0, 640, 480);
		g.setColor(new Color(200, 180, 60));
		g.fillOval(120 + (int) (last % 10) * 30, 120, 200, 200);
		g.dispose();
		try {
			dir.mkdirs();
			return ImageIO.write(img, "jpg", photo);
		} catch (IOException e) {
			return false;
		}
	}

	// ---- JSON ----

	private static String plain(int rval, int id) {
		return obj("rval", rval, "msg_id", id);
	}

	private static String note(String type, String param) {
		return param == null ? obj("msg_id", 7, "type", type) : obj("msg_id", 7, "type", type, "param", param);
	}

	/** A compact JSON object from key/value pairs; numbers stay numbers, everything else a string. */
	private static String obj(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			sb.append(i == 0 ? "" : ",").append(quote((String) kv[i])).append(':')
					.append(v instanceof Number ? v.toString() : quote(String.valueOf(v)));
		}
		return sb.append('}').toString();
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') {
				sb.append('\\').append(ch);
			} else if (ch < 0x20) {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.append('"').toString();
	}

	/** Parses one JSON object into key → value text, as the app's org.json reads it; null when it is not one. */
	static Map<String, String> parse(String s) {
		Map<String, String> m = new HashMap<>();
		try {
			JSONObject json = new JSONObject(s);
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				m.put(key, json.get(key).toString());
			}
			return m;
		} catch (JSONException e) {
			return null;
		}
	}

	// ---- helpers ----

	private static String md5(byte[] bytes) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) {
				sb.append(String.format("%02x", x));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
		return t;
	}

	private static void closeQuietly(java.io.Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}
}
