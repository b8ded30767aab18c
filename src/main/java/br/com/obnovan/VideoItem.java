package br.com.obnovan;

/** Um vídeo, série, temporada ou episódio listado pelo app. */
public class VideoItem {
    public final String title;
    /** Endereço do vídeo; SiteApi.resolveEmbed o preenche a partir de pageUrl. */
    public String url;
    /** Pôster; vazio ou null quando não há. */
    public final String image;
    /** Página do item no site. */
    public final String pageUrl;

    public VideoItem(String title, String url, String image, String pageUrl) {
        this.title = title;
        this.url = url;
        this.image = image;
        this.pageUrl = pageUrl;
    }
}
