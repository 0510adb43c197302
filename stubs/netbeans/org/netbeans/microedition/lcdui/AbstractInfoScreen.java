/*
 * Stand-in for the NetBeans MIDP component AbstractInfoScreen, which no registry serves:
 * the canvas that SplashScreen and WaitScreen share. Shows an image and a text in a font,
 * and keeps the CommandListener that the screens call.
 */
package org.netbeans.microedition.lcdui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class AbstractInfoScreen extends Canvas {

    protected CommandListener listener;
    private Image image;
    private String text;
    private Font textFont = Font.getDefaultFont();

    public void setCommandListener(CommandListener listener) {
        super.setCommandListener(listener);
        this.listener = listener;
    }

    public void setImage(Image image) {
        this.image = image;
        repaint();
    }

    public void setText(String text) {
        this.text = text;
        repaint();
    }

    public void setTextFont(Font textFont) {
        this.textFont = textFont;
        repaint();
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        int y = getHeight() / 2;
        if (image != null) {
            g.drawImage(image, getWidth() / 2, y, Graphics.HCENTER | Graphics.BOTTOM);
        }
        if (text != null) {
            g.setColor(0x000000);
            g.setFont(textFont);
            g.drawString(text, getWidth() / 2, y + 4, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
