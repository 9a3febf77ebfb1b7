/*
 * Stand-in for the app's content server, which cannot be had: a small local HTTP server (the JDK's
 * com.sun.net.httpserver) on 127.0.0.1:8766, where the string resources json_request_url,
 * option_screen_json, category_thumb_url, sticker_thumb_url, sticker_source_url and image_search_url
 * point. Every
 * answer is built from the packs folder beside this file (packs/<type>/<category>/<name>/, each
 * category with a category.properties giving its template_type and no_of_Columns):
 *   /store.json                              store catalogue, keyed by type
 *   /home.json                               home screen catalogue, one item per type
 *   /categories?category_type=category       sticker categories
 *   /sticker/thumb/<name>/thumb.zip          a sticker pack's thumb/ folder, zipped
 *   /sticker/source/<name>/source.zip        a sticker pack's source/ folder, zipped
 *   /pack/<type>/<name>.zip                  a pack, zipped under a top folder <name>/
 *   /pack/<type>/<name>/<file>               one file of a pack (thumbnails)
 *   /search?q=<words>                        web image search page (image_search_url), see searchPage
 *   /image/<path under packs>                one image of the packs (the search's results)
 * Start it with ContentServer.start(); the start command (AppStart) and the tests do.
 */
package com.as.pip.photo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ContentServer {
    public static final int PORT = 8766;
    static final String[] TYPES = {"pip", "filter", "sticker", "magazine", "photo_collage"};
    static final String[] TITLES = {"PIP", "Filter", "Sticker", "Magazine", "Photo Collage"};
    static File packs = new File("stubs/com/as/pip/photo/server/packs");
    /**
     * The running server is kept in the system properties under this key: Robolectric loads this
     * class once per sandbox class loader, and every loader must see the one server.
     */
    static final String RUNNING = "content.server.running";

    /**
     * Starts the server once; a second call, or a server already listening on the port, is left as
     * it is.
     */
    public static void start() throws IOException {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(RUNNING) == null)
                System.getProperties().put(RUNNING, create());
        }
    }

    public static void stop() {
        synchronized (System.getProperties()) {
            Object server = System.getProperties().remove(RUNNING);
            if (server instanceof HttpServer)
                ((HttpServer) server).stop(0);
        }
    }

    static Object create() throws IOException {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            return "another process";
        }
        server.createContext("/store.json", new Handler() {
            byte[] answer(HttpExchange exchange, String base) throws Exception {
                return storeCatalogue(base).toString().getBytes("UTF-8");
            }
        });
        server.createContext("/home.json", new Handler() {
            byte[] answer(HttpExchange exchange, String base) throws Exception {
                return homeCatalogue(base).toString().getBytes("UTF-8");
            }
        });
        server.createContext("/categories", new Handler() {
            byte[] answer(HttpExchange exchange, String base) throws Exception {
                return stickerCategories(base).toString().getBytes("UTF-8");
            }
        });
        server.createContext("/sticker/", new Handler() {
            byte[] answer(HttpExchange exchange, String base) throws Exception {
                // /sticker/<thumb|source>/<name>/<thumb|source>.zip
                String[] part = exchange.getRequestURI().getPath().split("/");
                File pack = part.length == 5 ? findPack("sticker", part[3]) : null;
                if (pack == null || !part[4].equals(part[2] + ".zip") || !new File(pack, part[2]).isDirectory())
                    return null;
                return zip(new File(pack, part[2]), part[2] + "/");
            }
        });
        server.createContext("/pack/", new Handler() {
            byte[] answer(HttpExchange exchange, String base) throws Exception {
                // /pack/<type>/<name>.zip or /pack/<type>/<name>/<file>
                String[] part = exchange.getRequestURI().getPath().split("/");
                if (part.length == 4 && part[3].endsWith(".zip")) {
                    String name = part[3].substring(0, part[3].length() - 4);
                    File pack = findPack(part[2], name);
                    return pack == null ? null : zip(pack, name + "/");
                }
                File pack = part.length == 5 ? findPack(part[2], part[3]) : null;
                File file = pack == null ? null : new File(pack, part[4]);
                return file == null || !file.isFile() ? null : Files.readAllBytes(file.toPath());
            }
        });
        server.createContext("/search", new Handler() {
            byte[] answer(HttpExchange exchange, String base) throws Exception {
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                return searchPage(base, exchange.getRequestURI().getRawQuery()).getBytes("UTF-8");
            }
        });
        server.createContext("/image/", new Handler() {
            byte[] answer(HttpExchange exchange, String base) throws Exception {
                File file = new File(packs, exchange.getRequestURI().getPath().substring("/image/".length()));
                return file.isFile() && isImage(file) ? Files.readAllBytes(file.toPath()) : null;
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "content-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    /**
     * Answers every method alike; a null answer or a name with ".." gives 404. The base url is taken from the request's Host.
     */
    abstract static class Handler implements HttpHandler {
        abstract byte[] answer(HttpExchange exchange, String base) throws Exception;

        public void handle(HttpExchange exchange) throws IOException {
            byte[] body;
            try {
                body = exchange.getRequestURI().getPath().contains("..") ? null
                        : answer(exchange, "http://" + exchange.getRequestHeaders().getFirst("Host"));
            } catch (Exception e) {
                body = null;
            }
            exchange.getRequestBody().close();
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
            exchange.close();
        }
    }

    static JSONObject storeCatalogue(String base) throws IOException, JSONException {
        JSONObject catalogue = new JSONObject();
        for (String type : TYPES) {
            JSONArray categories = new JSONArray();
            for (File category : list(new File(packs, type))) {
                Properties properties = properties(category);
                JSONArray effects = new JSONArray();
                for (File pack : list(category))
                    effects.put(effect(base, type, pack));
                categories.put(new JSONObject().put("name", category.getName())
                        .put("no_of_Columns", Integer.parseInt(properties.getProperty("no_of_Columns")))
                        .put("template_type", properties.getProperty("template_type"))
                        .put("effect", effects));
            }
            catalogue.put(type, categories);
        }
        return catalogue;
    }

    static JSONObject homeCatalogue(String base) throws IOException, JSONException {
        JSONArray items = new JSONArray();
        for (int i = 0; i < TYPES.length; i++) {
            List<File> categories = list(new File(packs, TYPES[i]));
            if (categories.isEmpty())
                continue;
            JSONArray effects = new JSONArray();
            for (File category : categories)
                for (File pack : list(category))
                    effects.put(effect(base, TYPES[i], pack).put("type", TYPES[i]));
            items.put(new JSONObject().put("category", TITLES[i])
                    .put("template_type", properties(categories.get(0)).getProperty("template_type"))
                    .put("effect", effects));
        }
        return new JSONObject().put("items", items);
    }

    static JSONObject stickerCategories(String base) throws JSONException {
        JSONArray categories = new JSONArray();
        for (File category : list(new File(packs, "sticker")))
            for (File pack : list(category))
                categories.put(new JSONObject()
                        .put("source", base + "/pack/sticker/" + pack.getName() + "/category.png")
                        .put("thumb", base + "/pack/sticker/" + pack.getName() + "/thumb.png")
                        .put("server_name", pack.getName()));
        return new JSONObject().put("category", categories);
    }

    /**
     * One pack's entry: name, zip path and thumb with its size; a filter pack's info.json gives
     * filter_type and title.
     */
    static JSONObject effect(String base, String type, File pack) throws IOException, JSONException {
        String name = pack.getName();
        File thumb = new File(pack, "thumb.png");
        DataInputStream png = new DataInputStream(new FileInputStream(thumb));
        png.skipBytes(16);
        int width = png.readInt(), height = png.readInt();
        png.close();
        String path = type.equals("sticker") ? base + "/sticker/source/" + name + "/source.zip"
                : base + "/pack/" + type + "/" + name + ".zip";
        JSONObject effect = new JSONObject().put("name", name).put("path", path)
                .put("thumb", new JSONObject().put("thumb_url", base + "/pack/" + type + "/" + name + "/thumb.png")
                        .put("thumb_width", width).put("thumb_height", height));
        File info = new File(pack, "info.json");
        if (type.equals("filter") && info.isFile()) {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(info.toPath()), "UTF-8"));
            effect.put("filter_type", json.getString("filter_type")).put("title", json.getString("name"));
        }
        return effect;
    }

    /**
     * The web image search's result page in the markup SearchFragment reads: for each image under
     * packs whose path words (folders and file name, split at anything not a letter or digit) hold
     * one starting with a word of the query q, a div.rg_di.rg_bx.rg_el.ivg-i holding a div.rg_meta
     * with the image's JSON: ou its url, tu its thumbnail's (the image itself), th and tw its height
     * and width.
     */
    static String searchPage(String base, String rawQuery) throws IOException, JSONException {
        String q = "";
        for (String param : String.valueOf(rawQuery).split("&"))
            if (param.startsWith("q="))
                q = URLDecoder.decode(param.substring(2), "UTF-8");
        List<String> query = words(q);
        StringBuilder page = new StringBuilder("<html><body>\n");
        for (File image : images(packs, new ArrayList<File>())) {
            String path = packs.toURI().relativize(image.toURI()).getPath();
            List<String> words = words(path.substring(0, path.lastIndexOf('.')));
            boolean match = false;
            for (String word : words)
                for (String asked : query)
                    match |= word.startsWith(asked);
            if (!match)
                continue;
            BufferedImage size = ImageIO.read(image);
            JSONObject meta = new JSONObject().put("ou", base + "/image/" + path).put("tu", base + "/image/" + path)
                    .put("th", size.getHeight()).put("tw", size.getWidth());
            page.append("<div class=\"rg_di rg_bx rg_el ivg-i\"><div class=\"rg_meta\">").append(meta)
                    .append("</div></div>\n");
        }
        return page.append("</body></html>\n").toString();
    }

    static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"))
            if (!word.isEmpty())
                words.add(word);
        return words;
    }

    static boolean isImage(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        return name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg");
    }

    /** The image files under a folder, sorted by path. */
    static List<File> images(File folder, List<File> images) {
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory())
                images(file, images);
            else if (isImage(file))
                images.add(file);
        }
        return images;
    }

    static File findPack(String type, String name) {
        for (File category : list(new File(packs, type)))
            if (new File(category, name).isDirectory())
                return new File(category, name);
        return null;
    }

    /** A folder's sub-folders, sorted by name. */
    static List<File> list(File folder) {
        File[] files = folder.listFiles(File::isDirectory);
        List<File> list = new ArrayList<>(files == null ? new ArrayList<File>() : Arrays.asList(files));
        list.sort((a, b) -> a.getName().compareTo(b.getName()));
        return list;
    }

    static Properties properties(File category) throws IOException {
        Properties properties = new Properties();
        FileInputStream in = new FileInputStream(new File(category, "category.properties"));
        properties.load(in);
        in.close();
        return properties;
    }

    /** Zips a folder's files under a top folder prefix ("<name>/"). */
    static byte[] zip(File folder, String prefix) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(prefix));
        addFiles(zip, folder, prefix);
        zip.close();
        return bytes.toByteArray();
    }

    static void addFiles(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + file.getName() + "/"));
                addFiles(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
            }
            zip.closeEntry();
        }
    }
}
