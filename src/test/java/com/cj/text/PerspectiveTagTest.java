/*
 * Starts one embedded Tomcat for the whole class on a loopback port and serves a temporary folder
 * as the root webapp. Each test writes a JSP that imports the perspective tag library, fetches it
 * over HTTP and checks the CSS and markup in the response.
 */
package com.cj.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Renders JSP pages in an embedded Tomcat with Jasper, the tag reached through its TLD uri.
 */
public class PerspectiveTagTest
{
    /**
     * The rule creates the folder before start runs and deletes it after stop, so Tomcat's base
     * dir and the pages share its lifetime.
     */
    @ClassRule
    public static TemporaryFolder base = new TemporaryFolder();
    private static Tomcat tomcat;
    private static File docBase;
    /**
     * Shared across tests so each page gets a new file name and Jasper compiles it fresh.
     */
    private static int pages = 0;

    @BeforeClass
    public static void start() throws Exception {
        // a fresh base folder each run, so no page compiled against an older tag class is kept
        docBase = base.newFolder("webapp");
        tomcat = new Tomcat();
        tomcat.setBaseDir(base.getRoot().getPath());
        // Port 0 lets the OS choose a free port, which render reads back from the connector.
        tomcat.setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context ctx = tomcat.addWebapp("", docBase.getPath());
        // finds the TLD in target/classes/META-INF
        ((StandardJarScanner) ctx.getJarScanner()).setScanAllDirectories(true);
        tomcat.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    private static String render(String tags) throws Exception {
        String name = "page" + (pages++) + ".jsp";
        // No newline follows the directive, so it adds no text before the tag output, which
        // condFalse's exact match needs.
        String page = "<%@ taglib prefix=\"cj\" uri=\"http://cj.com/text/perspective\" %>" + tags;
        Files.write(new File(docBase, name).toPath(), page.getBytes(StandardCharsets.UTF_8));
        URL url = new URL("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/" + name);
        try (InputStream in = url.openStream(); Scanner sc = new Scanner(in, "UTF-8")) {
            // With the \A delimiter, next returns the whole body, and an empty body has no token,
            // hence the empty string.
            return sc.useDelimiter("\\A").hasNext() ? sc.next() : "";
        }
    }

    @Test
    public void perspective() throws Exception {
        String html = render("<cj:perspective css=\"color:red;\">\none\ntwo\nthree\n</cj:perspective>"
                + "<cj:perspective fontSize=\"100\">x</cj:perspective>");
        // Tag ids end in the tag's position on its page, 0 then 1, starting again at 0 on each new
        // page.
        assertTrue(html, html.contains("#prspctvcj20080 { font-size:150%;color:red;}"));
        assertTrue(html, html.contains("#prspctvcj20080 p span { font-size:0.9em}"));
        assertTrue(html, html.contains("<div id=\"prspctvcj20080\"><p>one <span>two <span>three <span>"
                + "</span></span></span></p></div>"));
        assertTrue(html, html.contains("#prspctvcj20081 p span { font-size:1.1em}"));
    }

    @Test
    public void link() throws Exception {
        String html = render("<cj:perspective link=\"/next\">x</cj:perspective>");
        assertTrue(html, html.contains("<div id=\"prspctvcj20080\" onClick=\"location.href='/next';\"><p>"));
    }

    @Test
    public void condFalse() throws Exception {
        // With cond false the body comes back unchanged, with no style block or wrapping div.
        assertEquals("\n<b>a</b>\nb\n", render("<cj:perspective cond=\"false\">\n<b>a</b>\nb\n</cj:perspective>"));
    }

    @Test
    public void tagsKeepApartAndEmptyBody() throws Exception {
        String html = render("<cj:perspective>a</cj:perspective><cj:perspective></cj:perspective>");
        // Each word opens a span one level deeper, so a one-word body ends with one empty span and
        // an empty body gets none.
        assertTrue(html, html.contains("<div id=\"prspctvcj20080\"><p>a <span></span></p></div>"));
        assertTrue(html, html.contains("<div id=\"prspctvcj20081\"><p></p></div>"));
    }
}
