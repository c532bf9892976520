package stubserver;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Image captchas of the account module: a small sum ("7+3=?") drawn into a PNG with a built-in 5x7 digit font.
 * The answer is kept for the client that asked (its token, or its address without one), is used once, and is
 * written to the log so that a tester can type it.
 */
final class Captchas {
    private static final String[] GLYPHS = {
            // 0-9, '+', '-', '=', '?': 7 rows of 5 pixels each
            "01110100011001110101110011000101110", "00100011000010000100001000010001110",
            "01110100010000100010001000100011111", "11111000100010000010000011000101110",
            "00010001100101010010111110001000010", "11111100001111000001000011000101110",
            "00110010001000011110100011000101110", "11111000010001000100010000100001000",
            "01110100011000101110100011000101110", "01110100011000101111000010001001100",
            "00000001000010011111001000010000000", "00000000000000011111000000000000000",
            "00000000001111100000111110000000000", "01110100010000100010001000000000100",
    };
    private static final String CHARS = "0123456789+-=?";
    private static final int SCALE = 3;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> answers = new ConcurrentHashMap<>();

    /** A new captcha for the client: its PNG as a data URL; the previous answer of the client is replaced. */
    String issue(StubServer server, String client) {
        int a = 1 + random.nextInt(9);
        int b = 1 + random.nextInt(9);
        boolean plus = random.nextBoolean() || a < b;
        String text = a + (plus ? "+" : "-") + b + "=?";
        String answer = String.valueOf(plus ? a + b : a - b);
        answers.put(client, answer);
        server.logCode("captcha", client, answer);
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(draw(text));
    }

    /** Whether the answer is the client's; the captcha is used up either way. */
    boolean check(String client, String answer) {
        String expected = answers.remove(client);
        return expected != null && answer != null && expected.equals(answer.trim());
    }

    private static byte[] draw(String text) {
        int width = (text.length() * 6 + 3) * SCALE;
        int height = 11 * SCALE;
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, 0xfff7e8);
        for (int c = 0; c < text.length(); c++) {
            String glyph = GLYPHS[CHARS.indexOf(text.charAt(c))];
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 5; col++) {
                    if (glyph.charAt(row * 5 + col) != '1') continue;
                    int x0 = (2 + c * 6 + col) * SCALE;
                    int y0 = (2 + row) * SCALE;
                    for (int dy = 0; dy < SCALE; dy++) {
                        for (int dx = 0; dx < SCALE; dx++) pixels[(y0 + dy) * width + x0 + dx] = 0xc05a00;
                    }
                }
            }
        }
        return Images.png(width, height, pixels, null);
    }
}
