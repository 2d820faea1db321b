/*
 * SubmitServer: a stand-in for the outside time-submission server that TimeBox submits to
 * (Remote > Time Submission). That server is not part of this project; this one is written from
 * the client's calls in com.obnedor.timebox.submit (Submitter, Announcer, GetDescriptorsFrame,
 * SubmitDescriptorsFrame, ChangePwdDialog) and keeps everything in memory.
 *
 *   java stubs/SubmitServer.java <port> <users file>
 *
 * The users file holds one "name:password" a line. The server listens on 127.0.0.1 only and
 * answers POST /load, /announce, /getdescriptors, /submitdescriptors and /clientpwd, one
 * request per connection, printing one line per request.
 */

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SubmitServer {
    private static final long ONLINE_MILLIS = 135 * 1000L;  // three of the client's 45 s ticks

    private Map users = new HashMap();                // name -> password
    private Map projects = new LinkedHashMap();       // key -> descriptor line
    private Map tasks = new LinkedHashMap();
    private Map minutes = new TreeMap();              // "user|day|project|task" -> Float
    private Map notes = new TreeMap();                // "user|day" -> notes
    private Map lastSeen = new LinkedHashMap();       // user -> Long
    private Map queued = new HashMap();               // user -> List of String[] {from, text}

    public static void main(String[] args) throws Exception {
        SubmitServer server = new SubmitServer();
        BufferedReader r = new BufferedReader(new FileReader(args[1]));
        for (String line; (line = r.readLine()) != null; ) {
            int colon = line.indexOf(':');
            if (colon > 0) server.users.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
        r.close();
        ServerSocket ss = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("SubmitServer on 127.0.0.1:" + ss.getLocalPort() + ", users " + server.users.keySet());
        while (true) {
            final Socket s = ss.accept();
            final SubmitServer srv = server;
            new Thread() {
                public void run() {
                    srv.serve(s);
                }
            }.start();
        }
    }

    /** Reads the request line, the headers up to the blank line and one body line; answers; closes. */
    void serve(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
            String request = in.readLine();
            String auth = null;
            for (String h; (h = in.readLine()) != null && h.trim().length() > 0; ) {
                if (h.toLowerCase().startsWith("authorization: basic ")) auth = h.substring(21).trim();
            }
            String body = in.readLine();
            String path = request == null ? "" : request.split(" ")[1];
            String[] reply;
            synchronized (this) {
                reply = answer(path, auth, body);
            }
            System.out.println(path + ": " + reply[1]);
            OutputStream out = s.getOutputStream();
            out.write((reply[0] + "\nServer: SubmitServer/5.8\n\n" + reply[2] + "\n").getBytes("ISO-8859-1"));
            out.flush();
            s.shutdownOutput();
            s.setSoTimeout(60000);
            while (in.read() != -1) { }    // the client closes first, so nothing unread resets it
        } catch (java.net.SocketTimeoutException e) {
        } catch (Exception e) {
            System.out.println("error: " + e);
        } finally {
            try { s.close(); } catch (Exception e) { }
        }
    }

    /** Returns the status line, the line to print and the encoded body. */
    String[] answer(String path, String auth, String body) throws Exception {
        String np = auth == null ? ":" : new String(Base64.getDecoder().decode(auth), "UTF-8");
        String name = np.substring(0, np.indexOf(':'));
        String user = np.substring(name.length() + 1).equals(users.get(name)) ? name : null;
        boolean known = path.equals("/load") || path.equals("/announce") || path.equals("/getdescriptors")
                || path.equals("/submitdescriptors") || path.equals("/clientpwd");
        if (!known) return new String[] {"HTTP/1.0 404 Not Found", "unknown path", ""};
        if (user == null) return new String[] {"HTTP/1.0 401 Unauthorized", "wrong password for user '" + name + "'", ""};
        try {
            Map p = params(body);
            if (path.equals("/load")) return load(user, (String) p.get("data"));
            if (path.equals("/announce")) return announce(user, (String) p.get("data"));
            if (path.equals("/getdescriptors")) return getDescriptors(user, "true".equals(p.get("projects")), "true".equals(p.get("tasks")));
            if (path.equals("/submitdescriptors")) return submitDescriptors(user, (String) p.get("projects"), (String) p.get("tasks"));
            String pwd = (String) p.get("newpwd");
            if (pwd == null || pwd.length() == 0) throw new IllegalArgumentException("no newpwd");
            users.put(user, pwd);
            return ok(user + ": password changed", "changed");
        } catch (Exception e) {
            return new String[] {"HTTP/1.0 500 Server Error", user + ": bad request data: " + e, ""};
        }
    }

    /** Stores each day's minutes per known project and task; unknown names come back as BadProject/BadTask. */
    String[] load(String user, String data) throws Exception {
        final List days = new ArrayList();
        final List times = new ArrayList();
        parse(data, new DefaultHandler() {
            public void startElement(String uri, String local, String raw, Attributes a) {
                if (local.equals("Day")) days.add(new String[] {a.getValue("day"), a.getValue("notes")});
                if (local.equals("Time")) times.add(new String[] {((String[]) days.get(days.size() - 1))[0],
                        a.getValue("type"), a.getValue("task"), a.getValue("mins")});
            }
        });
        List badProjects = new ArrayList();
        List badTasks = new ArrayList();
        StringBuffer xml = new StringBuffer("<Submit:Results xmlns:Submit=\"http://timebox.example/submit\">");
        List dates = new ArrayList();
        for (int i = 0; i < days.size(); i++) {
            String[] d = (String[]) days.get(i);
            dates.add(d[0]);
            notes.put(user + "|" + d[0], passDecode(d[1]));
            xml.append("<Submit:Day date=\"").append(esc(d[0])).append("\"/>");
        }
        List stored = new ArrayList();
        for (int i = 0; i < times.size(); i++) {
            String[] t = (String[]) times.get(i);
            float mins = Float.parseFloat(t[3]);
            boolean ok = projects.containsKey(t[1]) && tasks.containsKey(t[2]);
            if (!projects.containsKey(t[1]) && !badProjects.contains(t[1])) badProjects.add(t[1]);
            if (!tasks.containsKey(t[2]) && !badTasks.contains(t[2])) badTasks.add(t[2]);
            if (ok) {
                minutes.put(user + "|" + t[0] + "|" + t[1] + "|" + t[2], Float.valueOf(mins));
                if (mins > 0) stored.add(t[0] + " " + t[1] + "/" + t[2] + "=" + mins);
            }
        }
        for (int i = 0; i < badProjects.size(); i++) xml.append("<Submit:BadProject name=\"").append(esc((String) badProjects.get(i))).append("\"/>");
        for (int i = 0; i < badTasks.size(); i++) xml.append("<Submit:BadTask name=\"").append(esc((String) badTasks.get(i))).append("\"/>");
        xml.append("</Submit:Results>");
        return ok(user + ": days " + dates + ", minutes " + stored + ", unknown projects " + badProjects + ", tasks " + badTasks, xml.toString());
    }

    /** Records presence, queues messages, answers the users online and this user's messages. */
    String[] announce(final String user, String data) throws Exception {
        final boolean[] online = {true};
        final List sent = new ArrayList();
        parse(data, new DefaultHandler() {
            String to;
            StringBuffer text = new StringBuffer();
            public void startElement(String uri, String local, String raw, Attributes a) {
                if (local.equals("Online")) online[0] = "TRUE".equalsIgnoreCase(a.getValue("online"));
                if (local.equals("Message")) { to = a.getValue("to"); text.setLength(0); }
            }
            public void characters(char[] ch, int start, int len) {
                text.append(ch, start, len);
            }
            public void endElement(String uri, String local, String raw) {
                if (local.equals("Message")) sent.add(new String[] {to, user, text.toString()});
            }
        });
        long now = System.currentTimeMillis();
        if (online[0]) lastSeen.put(user, Long.valueOf(now));
        else lastSeen.remove(user);
        for (int i = 0; i < sent.size(); i++) {
            String[] m = (String[]) sent.get(i);
            if (!queued.containsKey(m[0])) queued.put(m[0], new ArrayList());
            ((List) queued.get(m[0])).add(new String[] {m[1], m[2]});
        }
        StringBuffer xml = new StringBuffer("<Announce:Results xmlns:Announce=\"http://www.obnedor.com/announce\">");
        List here = new ArrayList();
        for (Iterator it = lastSeen.keySet().iterator(); it.hasNext(); ) {
            String u = (String) it.next();
            if (now - ((Long) lastSeen.get(u)).longValue() > ONLINE_MILLIS) continue;
            here.add(u);
            xml.append("<Announce:User name=\"").append(esc(u)).append("\" id=\"").append(esc(u)).append("\"/>");
        }
        // the client keeps one message per sender in a reply, so one sender's messages are joined
        Map bySender = new LinkedHashMap();
        List mine = (List) queued.remove(user);
        for (int i = 0; mine != null && i < mine.size(); i++) {
            String[] m = (String[]) mine.get(i);
            String before = (String) bySender.get(m[0]);
            bySender.put(m[0], before == null ? m[1] : before + "\n" + m[1]);
        }
        for (Iterator it = bySender.keySet().iterator(); it.hasNext(); ) {
            String from = (String) it.next();
            xml.append("<Announce:Message from=\"").append(esc(from)).append("\">").append(esc((String) bySender.get(from))).append("</Announce:Message>");
        }
        xml.append("</Announce:Results>");
        return ok(user + (online[0] ? " online" : " offline") + ", queued " + sent.size() + " messages, delivered "
                + (mine == null ? 0 : mine.size()) + ", online " + here, xml.toString());
    }

    /** The catalog's projects and/or tasks, in the client's own backup format. */
    String[] getDescriptors(String user, boolean wantProjects, boolean wantTasks) throws Exception {
        StringBuffer sb = new StringBuffer();
        if (wantProjects) sb.append("@@@#project#@@@\n").append(lines(projects));
        if (wantTasks) sb.append("@@@#task#@@@\n").append(lines(tasks));
        return new String[] {"HTTP/1.0 200 OK", user + ": sent " + (wantProjects ? projects.keySet() : "") + " " + (wantTasks ? tasks.keySet() : ""),
                URLEncoder.encode(sb.toString(), StandardCharsets.ISO_8859_1).replace("+", "%20")};
    }

    /** Adds each sent descriptor (key, nickname, active, locked, description) to the catalog. */
    String[] submitDescriptors(String user, String projectLines, String taskLines) {
        int added = add(projects, projectLines) + add(tasks, taskLines);
        return ok(user + ": added " + added + ", catalog projects " + projects.keySet() + " tasks " + tasks.keySet(), "added=" + added);
    }

    int add(Map catalog, String lines) {
        int added = 0;
        String[] ls = lines == null ? new String[0] : lines.split("\n");
        for (int i = 0; i < ls.length; i++) {
            String[] f = ls[i].split("\t");
            if (f[0].trim().length() == 0 || catalog.containsKey(f[0])) continue;
            String desc = f.length > 4 && !f[4].equals("null") ? f[4] : "";
            catalog.put(f[0], f[0] + "\t" + (f.length > 1 ? f[1] : f[0]) + "\ttrue\t" + (f.length > 3 ? f[3] : "false") + (desc.length() > 0 ? "\t" + desc : ""));
            added++;
        }
        return added;
    }

    static String lines(Map catalog) {
        StringBuffer sb = new StringBuffer();
        for (Iterator it = catalog.values().iterator(); it.hasNext(); ) sb.append(it.next()).append("\n");
        return sb.toString();
    }

    /** A 200 reply whose body is XML or text, percent-encoded as the client's decodeQuery reads it. */
    static String[] ok(String said, String body) {
        return new String[] {"HTTP/1.0 200 OK", said, URLEncoder.encode(body, StandardCharsets.UTF_8).replace("+", "%20")};
    }

    static Map params(String body) throws Exception {
        Map m = new HashMap();
        String[] pairs = body == null ? new String[0] : body.trim().split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0) m.put(pairs[i].substring(0, eq), URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    static void parse(String xml, DefaultHandler h) throws Exception {
        SAXParserFactory f = SAXParserFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        f.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), h);
    }

    /** XML text and attributes in ASCII only: markup escaped, anything else as a character reference. */
    static String esc(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; s != null && i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') sb.append("&amp;");
            else if (c == '<') sb.append("&lt;");
            else if (c == '>') sb.append("&gt;");
            else if (c == '"') sb.append("&quot;");
            else if (c < 0x20 || c > 0x7e) sb.append("&#").append((int) c).append(";");
            else sb.append(c);
        }
        return sb.toString();
    }

    /** The client's TBUtils.passEncode reversed: Base64, then the last char moves to the front. */
    static String passDecode(String s) throws Exception {
        if (s == null || s.length() == 0) return "";
        String d = new String(Base64.getDecoder().decode(s), "UTF-8");
        return d.length() > 1 ? d.substring(d.length() - 1) + d.substring(0, d.length() - 1) : d;
    }
}
