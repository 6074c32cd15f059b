/*
 * Collects a phone number digit by digit over up to maxLines text lines, each kept inside the
 * box's inner width, and sends a fixed text message to it by SMS. appendDigit and backspace edit
 * only lines[0..lineIndex], which getText joins into the address and paint draws in a green box
 * one line tall per used line. After any send attempt the box resets to a lone "+", and while sent
 * is set, tick counts the frames during which paint shows a confirmation string instead of the
 * number.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class NumberBox {

    private int x;
    private int y;
    private int width;
    private String[] lines;
    private int lineIndex;
    private int lineHeight;
    private byte paddingX = 3, paddingY = 3;
    private int textX;
    private int maxLines;
    private int maxWidth;
    private int fontSize;
    public boolean sent;
    private int sentTicks = 0;

    public NumberBox(int x, int y, int width, String firstLine, int maxLines, int fontSize) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.lineIndex = 0;

        this.maxLines = maxLines;
        lines = new String[maxLines];
        lines[0] = firstLine;

        this.fontSize = fontSize;
        sent = false;

        layout();
    }

    public final void tick() {
        // sent stays set for 15 calls after a send and the 16th call clears it; while not sent,
        // each call just keeps the counter at 0.
        if (sent && sentTicks < 15) {
            sentTicks++;
        } else {
            sent = false;
            sentTicks = 0;
        }
    }

    private void layout() {
        // With padding 3 this is 23 pixels per line (17 plus 3 above and below), and maxWidth is
        // the width minus both side paddings.
        lineHeight = 2 * paddingY + 17;
        textX = x + paddingX;
        maxWidth = width - 2 * paddingX;
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, 320, 240);
        g.setColor(10, 100, 10);
        g.fillRect(x - 5, y, width + 10, lineHeight * (lineIndex + 1));
        g.setColor(0, 0, 0);
        g.drawRect(x - 5, y, width + 10, lineHeight * (lineIndex + 1));

        if (sent) {
            BitmapFont.drawText(Strings.getSection(25)[1], g, textX - 5, y + paddingY, 0);
        } else {
            for (int i = 0; i < (lineIndex + 1); i++) {
                BitmapFont.drawText(lines[i], g, textX - 5, y + lineHeight * i + paddingY, fontSize);
            }
        }
    }

    public final void appendDigit(int number) {
        String digit = String.valueOf(number);
        // The new digit is measured in font 0 but the current line in fontSize; if their sum
        // passes maxWidth the digit starts the next line, and once all maxLines lines are in use
        // it is dropped.
        if ((BitmapFont.textWidth(digit, 0) + BitmapFont.textWidth(lines[lineIndex], fontSize)) > maxWidth) {
            lineIndex++;

            if (lineIndex > maxLines - 1) {
                lineIndex--;
                return;
            }

            lines[lineIndex] = new String(digit);
            return;
        }

        lines[lineIndex] = lines[lineIndex].concat(digit);
    }

    public final void backspace() {
        if (lines[lineIndex].length() > 1) {
            lines[lineIndex] = lines[lineIndex].substring(0, lines[lineIndex].length() - 1);
        } else if (lineIndex != 0) {
            lineIndex--;
        }
    }

    private String getText() {
        String result = new String();
        for (int i = 0; i < lineIndex + 1; i++) {
            result = result.concat(lines[i]);
        }
        return result;
    }

    /**
     * Leaves every line null, so lines[0] must be set before the next appendDigit, getText or
     * paint; sendSms does this in its finally block.
     */
    private void clear() {
        lineIndex = 0;
        for (int i = 0; i < lines.length; i++) {
            lines[i] = null;
        }
    }

    public final void sendSms() {
        if (!sent) {
            try {
                // Any exception leaves sent false, and either way finally resets the box to "+".
                MessageConnection conn = (MessageConnection) Connector.open("sms://" + getText());

                TextMessage textMsg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
                textMsg.setPayloadText(Strings.smsText[1]);
                conn.send(textMsg);
                conn.close();
                sent = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clear();
                lines[0] = new String("+");
            }
        }
    }
}
