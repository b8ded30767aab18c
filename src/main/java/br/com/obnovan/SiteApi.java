package br.com.obnovan;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/** Scraping HTML do tvjesus.com.br usando Jsoup. */
public class SiteApi {
    public static final String BASE = System.getProperty("obnovan.site", "https://site.tvjesus.com.br");
    /**
     * In milliseconds, so each request waits up to 20 s.
     */
    private static final int TIMEOUT = 20000;

    private static Document get(String url) throws Exception {
        return Jsoup.connect(url)
                .userAgent("Mozilla/5.0 (Linux; Android 13) ObnoVan/1.0")
                .timeout(TIMEOUT)
                .get();
    }

    /**
     * Returns "" when there is no image. Every whitespace character becomes %20, e.g. "my
     * poster.jpg" gives "my%20poster.jpg".
     */
    private static String cleanImg(Element img) {
        if (img == null) return "";
        String src = img.absUrl("src");
        return src.replaceAll("\\s", "%20");
    }

    // ---------------- FILMES ----------------
    /**
     * Lista os filmes da página /movies (links de título que apontam
     * para a rota /movies/...).
     */
    public static List<VideoItem> listMovies() throws Exception {
        Document doc = get(BASE + "/movies");
        Set<String> seen = new HashSet<>();
        List<VideoItem> out = new ArrayList<>();
        // Empty titles are skipped before the href is recorded, so a titled link can still follow
        // an untitled one to the same page. The first link per href wins, and page order is kept.
        for (Element a : doc.select("h4.vfx_video_title a[href*=/movies/]")) {
            String title = a.text().trim();
            if (title.isEmpty()) continue;
            String href = a.absUrl("href");
            if (!seen.add(href)) continue;
            // Climbs the link's ancestors to the nearest one holding an image, so the poster may
            // sit outside the link. If that ancestor also holds another movie's title, the card
            // has no poster of its own and the image is empty.
            Element img = null;
            for (Element p : a.parents()) {
                img = p.selectFirst("img");
                if (img == null) continue;
                for (Element other : p.select("h4.vfx_video_title a[href*=/movies/]")) {
                    if (!other.absUrl("href").equals(href)) img = null;
                }
                break;
            }
            out.add(new VideoItem(title, null, cleanImg(img), href));
        }
        return out;
    }

    // ---------------- SÉRIES ----------------
    public static List<VideoItem> listSeries() throws Exception {
        Document doc = get(BASE + "/series");
        Set<String> seen = new HashSet<>();
        List<VideoItem> out = new ArrayList<>();
        for (Element a : doc.select(".series_listing_view a[href*=/series/]")) {
            Element titleEl = a.selectFirst(".vfx_video_title");
            // Links without a title element are skipped before dedup, so they never hide a titled
            // link to the same page.
            if (titleEl == null) continue;
            String href = a.absUrl("href");
            if (!seen.add(href)) continue;
            Element img = a.selectFirst("img");
            out.add(new VideoItem(titleEl.text().trim(), null, cleanImg(img), href));
        }
        return out;
    }

    /** Lista temporadas (submenus) de uma série. */
    public static List<VideoItem> listSeasons(String seriesPageUrl) throws Exception {
        Document doc = get(seriesPageUrl);
        Set<String> seen = new HashSet<>();
        List<VideoItem> out = new ArrayList<>();
        // An empty result means the page has no season links. The activity then reads episodes
        // from the series page.
        for (Element a : doc.select("a[href*=/seasons/]")) {
            Element titleEl = a.selectFirst(".vfx_video_title");
            if (titleEl == null) continue;
            String href = a.absUrl("href");
            if (!seen.add(href)) continue;
            Element img = a.selectFirst("img");
            out.add(new VideoItem(titleEl.text().trim(), null, cleanImg(img), href));
        }
        return out;
    }

    // ---------------- EPISÓDIOS ----------------
    private static final java.util.regex.Pattern EPISODE_NUM =
            java.util.regex.Pattern.compile("episodio-(\\d+)");

    public static List<VideoItem> listEpisodes(String seasonPageUrl) throws Exception {
        Document doc = get(seasonPageUrl);
        Set<String> seen = new HashSet<>();
        List<VideoItem> out = new ArrayList<>();
        for (Element a : doc.select("a[href*=/episodio-]")) {
            String href = a.absUrl("href");
            // Here dedup happens before the title check, so only the first link for each href is
            // considered.
            if (!seen.add(href)) continue;
            // Tenta pegar título via .vfx_video_title; se não houver, extrai "Episódio N" da URL
            Element titleEl = a.selectFirst(".vfx_video_title");
            String title = titleEl != null ? titleEl.text().trim() : "";
            if (title.isEmpty()) {
                java.util.regex.Matcher m = EPISODE_NUM.matcher(href);
                // For example, ".../episodio-12" gives "Episódio 12". Links with neither a title
                // nor a number are dropped.
                if (m.find()) title = "Episódio " + m.group(1);
            }
            if (title.isEmpty()) continue;
            Element img = a.selectFirst("img");
            out.add(new VideoItem(title, null, cleanImg(img), href));
        }
        return out;
    }

    // ---------------- RESOLVER VÍDEO ----------------
    /**
     * Resolve o vídeo de uma página e grava a URL em item.url:
     *   - iframe: YouTube (youtube.com/embed/, youtu.be, youtube-nocookie),
     *     Vimeo (player.vimeo.com/video/) e Dailymotion (dailymotion.com/embed/video/)
     *     viram URLs de página; outros iframes ficam com o src como está
     *   - <video>/<source>, se não houver iframe
     *   - por fim, um ID do YouTube achado no HTML cru
     */
    public static VideoItem resolveEmbed(VideoItem item) throws Exception {
        // Mutates and returns the same item. If nothing is found, item.url keeps whatever it held
        // on entry.
        Document doc = get(item.pageUrl);

        Element iframe = doc.selectFirst("iframe");
        if (iframe != null) {
            // Only the first iframe counts. An unrecognized non-empty src is kept as is and ends
            // the search.
            item.url = toWatchUrl(iframe.absUrl("src"));
        }

        if (item.url == null || item.url.isEmpty()) {
            Element source = doc.selectFirst("video source");
            if (source != null) {
                String src = source.absUrl("src");
                if (!src.isEmpty()) item.url = src;
            }
        }

        // Último recurso: varre o HTML cru atrás de uma URL do YouTube
        if (item.url == null || item.url.isEmpty()) {
            String yt = extractYouTubeIdFromHtml(doc.html());
            if (yt != null) item.url = "https://www.youtube.com/watch?v=" + yt;
        }
        return item;
    }

    /**
     * Procura no HTML cru a primeira ocorrência de cada padrão de URL do
     * YouTube e devolve o ID de vídeo que a segue, se for válido.
     */
    private static String extractYouTubeIdFromHtml(String html) {
        // Needles are tried in this order. Only the first occurrence of each is checked, and an
        // invalid ID moves on to the next needle.
        String[] needles = new String[]{
                "youtube.com/watch?v=",
                "youtube-nocookie.com/embed/",
                "youtube.com/embed/",
                "youtu.be/",
        };
        for (String n : needles) {
            int p = html.indexOf(n);
            if (p < 0) continue;
            String tail = html.substring(p + n.length());
            // Pega até próximo delimitador (aspas, barras, espaço, &, ?, #)
            int end = tail.length();
            // The backslash covers escaped slashes in inline scripts. For example,
            // "youtu.be/abcDEF12345?t=3" gives "abcDEF12345".
            for (char delim : new char[]{'"', '\'', '?', '/', '&', '#', '\\', ' '}) {
                int idx = tail.indexOf(delim);
                if (idx >= 0 && idx < end) end = idx;
            }
            String id = tail.substring(0, end).trim();
            if (id.matches("[A-Za-z0-9_-]{6,15}")) return id;
        }
        return null;
    }

    private static String toWatchUrl(String embedUrl) {
        // Null or empty is returned unchanged, so resolveEmbed falls through to the video tag.
        if (embedUrl == null || embedUrl.isEmpty()) return embedUrl;
        embedUrl = embedUrl.trim();

        if (embedUrl.contains("youtube.com/embed/") || embedUrl.contains("youtube-nocookie.com/embed/")) {
            // For example, ".../embed/abc123?autoplay=1" becomes a watch URL with v=abc123.
            String id = extractId(embedUrl, "embed/");
            if (id != null) return "https://www.youtube.com/watch?v=" + id;
        } else if (embedUrl.contains("youtu.be/")) {
            String id = extractId(embedUrl, "youtu.be/");
            if (id != null) return "https://www.youtube.com/watch?v=" + id;
        } else if (embedUrl.contains("player.vimeo.com/video/")) {
            String id = extractId(embedUrl, "video/");
            if (id != null) return "https://vimeo.com/" + id;
        } else if (embedUrl.contains("dailymotion.com/embed/video/")) {
            String id = extractId(embedUrl, "video/");
            if (id != null) return "https://www.dailymotion.com/video/" + id;
        }
        return embedUrl;
    }

    /**
     * Returns null only when the marker is absent. Otherwise it returns the text after the
     * marker's first occurrence, up to the first ?, /, & or #, which may be empty.
     */
    private static String extractId(String url, String marker) {
        int i = url.indexOf(marker);
        if (i < 0) return null;
        String tail = url.substring(i + marker.length());
        int end = tail.length();
        for (char d : new char[]{'?', '/', '&', '#'}) {
            int idx = tail.indexOf(d);
            if (idx >= 0 && idx < end) end = idx;
        }
        return tail.substring(0, end);
    }
}
