import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.IntUnaryOperator;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test helper: starts GameMIDlet once per JVM in MicroEmulator's headless device (240x320,
 * memory RMS, the test's own class loader, so the game's statics are the ones a test reads) and
 * presses keys through the emulator's event queue, as the phone's keypad does.
 */
final class Emu {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static final List<Throwable> crashes = new ArrayList<Throwable>();

    private Emu() {}

    static synchronized void start() {
        if (MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet) return;
        System.setProperty("java.awt.headless", "true");
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            synchronized (crashes) { crashes.add(e); }
            e.printStackTrace();
        });
        // The emulator catches what paint throws and only prints it, as the game prints what its
        // loaders catch: a runtime exception printed that way counts as a crash too.
        System.setErr(new java.io.PrintStream(System.err, true) {
            public void println(Object x) {
                if (x instanceof RuntimeException || x instanceof Error) {
                    synchronized (crashes) { crashes.add((Throwable) x); }
                }
                super.println(x);
            }
        });
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "240", "320", "GameMIDlet"});
        waitFor("the game canvas", () -> display().getCurrent() instanceof MainCanvas, 10000);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static MainCanvas canvas() {
        return (MainCanvas) display().getCurrent();
    }

    /** A private field of the canvas, or of any other object, by name. */
    static Object get(Object owner, String name) {
        try {
            Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(owner instanceof Class ? null : owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int state() { return (Integer) get(canvas(), "state"); }

    static int phase() { return (Integer) get(canvas(), "phase"); }

    /** The screen object the canvas holds in a field, such as "mainGame" or "warmap". */
    @SuppressWarnings("unchecked")
    static <T> T screen(String field) { return (T) get(canvas(), field); }

    /** Waits until the screen takes keys, presses and releases the key, and lets a frame run. */
    static void press(int keyCode) {
        waitFor("input on", () -> MainCanvas.inputEnabled);
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        flush();
        sleep(300);
    }

    static void press(int keyCode, int times) {
        for (int i = 0; i < times; i++) press(keyCode);
    }

    /** Waits until the given screen is up, loaded, and idle at phase 0 with input on. */
    static void waitScreen(int state) {
        waitFor("screen " + state, () -> state() == state && phase() == 0 && MainCanvas.inputEnabled, 30000);
    }

    static void flush() {
        serially(() -> {});
        healthy();
    }

    /** Runs the task on the event thread, which paints, so no frame sees half of it; waits for it. */
    static void serially(Runnable task) {
        CountDownLatch done = new CountDownLatch(1);
        display().getDisplay().callSerially(() -> {
            task.run();
            done.countDown();
        });
        try {
            if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("event queue stuck");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, condition, 10000);
    }

    static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            healthy();
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            sleep(20);
        }
    }

    /** Fails at once when a game or emulator thread died of an exception, or printed one. */
    static void healthy() {
        synchronized (crashes) {
            if (!crashes.isEmpty()) throw new AssertionError("a game thread died", crashes.get(0));
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** From the sound prompt after the logos to the main menu, with sound off. */
    static void toMenu() {
        start();
        waitFor("the sound prompt", () -> state() == 10 && phase() == 777 && MainCanvas.inputEnabled, 30000);
        press(SOFT_RIGHT);
        waitScreen(11);
    }

    /** From the main menu, a new game as ruler 1, 2 or 3, up to the loaded city screen. */
    static void newGame(int faction) {
        press(DOWN);
        press(FIRE);
        waitScreen(12);
        press(FIRE); // ends the scrolling intro
        press(DOWN, faction - 1);
        press(FIRE);
        waitScreen(15);
    }

    /**
     * Fixes the next random rolls: GameUi.randomInt(min, max) then returns min + each given
     * value in turn, and ordinary random numbers once they are used up.
     */
    static void rolls(int... offsets) {
        final java.util.ArrayDeque<Integer> queue = new java.util.ArrayDeque<Integer>();
        for (int offset : offsets) queue.add(offset);
        set(GameUi.class, "random", new java.util.Random() {
            public synchronized int nextInt() {
                Integer next = queue.poll();
                return next == null ? super.nextInt() : next * 2;
            }
        });
    }

    /** A pixel of the screen as the phone shows it. */
    static int pixel(int x, int y) {
        EmulatorContext context = (EmulatorContext) get(DeviceFactory.getDevice().getDeviceDisplay(), "context");
        J2SEMutableImage screen = (J2SEMutableImage) context.getDisplayComponent().getDisplayImage();
        return ((BufferedImage) screen.getImage()).getRGB(x, y) & 0xFFFFFF;
    }

    /** A w x h image whose pixel at column x has the colour colour.apply(x). */
    static Image image(int w, int h, IntUnaryOperator colour) {
        int[] rgb = new int[w * h];
        for (int i = 0; i < rgb.length; i++) rgb[i] = colour.applyAsInt(i % w);
        return Image.createRGBImage(rgb, w, h, false);
    }

    /** Leaves the given generals as the city's only defenders; the others go to city 16. */
    static void defenders(int city, int... ids) {
        for (String id : GeneralCatalog.getUnownedNonLordIds(city)) GeneralCatalog.setGroup(Integer.parseInt(id), "16");
        for (int id : ids) GeneralCatalog.setGroup(id, String.valueOf(city));
    }

    /** City screen → war map → start city → the target-th neighbour, up to the formation. */
    static void war(int from, int target) {
        Emu.rolls(new int[1000000]);
        Emu.waitScreen(15);
        Emu.press(Emu.SOFT_LEFT, 2);
        while (((Number) Emu.get(Emu.screen("mainGame"), "menuSection")).intValue() != 2) Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE); // generals
        Emu.press(Emu.DOWN); // war
        Emu.press(Emu.FIRE);
        Emu.waitScreen(23);
        Object map = Emu.screen("warmap");
        Emu.waitFor("the map drawn", () -> Emu.get(map, "generalIds") != null);
        Emu.press(Emu.FIRE); // city list
        Emu.press(Emu.DOWN, Arrays.asList((String[]) Emu.get(map, "cityIds")).indexOf(String.valueOf(from)));
        Emu.press(Emu.FIRE);
        Emu.press(Emu.UP); // targets
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN, target);
        Emu.press(Emu.FIRE);
        Emu.waitScreen(24);
    }
}
