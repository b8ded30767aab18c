/*
 * Holds the app-wide YouTube API key constant for other code.
 */
package br.com.obnovan;

public class Config {

    public static final String YOUTUBE_API_KEY = "";

}
