/*
 * Parses a bulletin payload of semicolon-separated key=value pairs into its type, url, title and
 * content fields.
 */
package com.valririo.mqtt;

import java.util.StringTokenizer;

public final class BulletinMessage
{
    private BulletinMessage(String type, String url, String title, String content) {
        this.type = type;
        this.url = url;
        this.title = title;
        this.content = content;
    }

    public String type;
    public String url;
    public String title;
    public String content;

    /**
     * A key matches only at the start of a token, unknown tokens are ignored, a repeated key keeps
     * its last value and a missing key stays null. For "type=all;title=News;content=Hi" the result
     * has type "all", title "News", content "Hi" and url null. Values cannot contain ';', since it
     * always splits tokens.
     */
    public static BulletinMessage parse(String bulletinContent) {
        StringTokenizer tokenizer = new StringTokenizer(bulletinContent, ";");
        String type = null;
        String url = null;
        String title = null;
        String content = null;
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            int index = token.indexOf("type=");
            if (index == 0) {
                type = token.substring(index + 5);
                continue;
            }
            index = token.indexOf("url=");
            if (index == 0) {
                url = token.substring(index + 4);
                continue;
            }
            index = token.indexOf("title=");
            if (index == 0) {
                title = token.substring(index + 6);
                continue;
            }
            index = token.indexOf("content=");
            if (index == 0) {
                content = token.substring(index + 8);
            }
        }

        return new BulletinMessage(type, url, title, content);
    }
}
