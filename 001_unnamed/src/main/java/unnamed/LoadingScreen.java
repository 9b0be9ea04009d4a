/*
 * Draws a status bar widget with a row-by-row coloured header and body. During a network load it
 * shows a spinning sprite with the downloaded kilobytes and a percentage; otherwise it shows a
 * status text, memory statistics, or left and right title texts. getInstance must run before
 * startLoading, setStatus, startAnimation or paint, because they all read or write fields of the
 * shared instance. The single run method serves two threads: the loader thread advances the
 * spinner while loading is true, and the animation thread moves stage up from 0 to 10, or, after
 * reverseAnimation, down to -1, where it hides the page overlay and clears busy.
 */
package unnamed;

import com.brivonix.satellite.SatelliteMidlet;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 加载屏幕
 *
 * 显示网络加载进度,包括百分比,数据大小等信息.
 *
 * 这是一个单例的Widget,提供静态方法控制加载的启动、停止
 * 以及动画等状态.
 */
public final class LoadingScreen extends Widget implements Runnable {

    // 单例实例
    public static LoadingScreen instance = null;

    // 文本渲染字体
    private BitmapFont textFactory;

    // 状态文本
    private String statusText;

    // 是否需要初始化
    public static boolean needsInit = true;

    // 加载状态标志
    public static boolean loading = false;

    // 加载中是否仅在1502页面显示右侧文本
    public static boolean compact = false;

    // 加载动画精灵
    public static Sprite spinner;

    // 加载线程
    private static Thread loaderThread;

    // 加载百分比
    private int percent = 0;
    // 已加载数据量(kb)
    private int sizeKb = 0;
    // 模拟递增的百分比
    private int displayPercent = 0;
    // 目标百分比
    private int targetPercent = 0;

    // 动画帧计数
    private int frame = 0;

    // 动画阶段(-1表示未开始)
    public static int stage = -1;
    /**
     * run compares the current thread against this reference to decide which role to play, so
     * startAnimation and reverseAnimation each store the new thread here before starting it.
     */
    private static Thread animThread;
    /**
     * reverseAnimation sets this before starting a thread, and run reads and clears it to choose
     * the countdown branch instead of the count-up.
     */
    private static boolean reverse;
    /**
     * True from startAnimation until the reverse countdown reaches -1; while it is set, paint
     * leaves out the right-hand texts of the idle state.
     */
    public static boolean busy;

    private int tick = 0;

    // 主体背景逐行颜色
    public static int[] barColors;

    // 主体背景交替逐行颜色
    public static int[] barColorsAlt;

    // 顶部逐行颜色
    public static int[] headerColors;

    // 为true时不显示进度文本
    public static boolean firstRun;

    /**
     * 构造函数
     */
    protected LoadingScreen() {
    }

    /**
     * 启动加载
     */
    public static void startLoading() {
        // Set before the thread starts, because the loader loop in run exits as soon as it reads
        // false.
        loading = true;

        if (null != loaderThread) {
            loaderThread = null;
        }

        // 重置进度状态
        instance.displayPercent = 0;
        instance.percent = 0;
        instance.sizeKb = 0;

        // 生成随机目标百分比(40-54%)
        instance.targetPercent = new Random(System.currentTimeMillis()).nextInt(15) + 40;

        // Clearing this lets paint draw the kilobyte and percent texts for this load.
        firstRun = false;

        // 启动加载线程
        (loaderThread = new Thread(instance)).start();
    }

    /**
     * 停止加载
     */
    public static void stopLoading() {
        // Only clears the flag: the loader loop ends on its next check, and paint switches back to
        // the idle texts on the next draw.
        loading = false;
    }

    /**
     * 获取实例
     */
    public static LoadingScreen getInstance(final int fWidth) {

        // 初始化实例
        if (needsInit) {
            // The instance is created once; later initializations reuse it and only rebuild its
            // fields.
            if (LoadingScreen.instance == null) {
                LoadingScreen.instance = new LoadingScreen();
            }

            // Forces paint to fetch a fresh bitmap font from imageCache on its next draw, using
            // attributes 10 to 12.
            LoadingScreen.instance.textFactory = null;

            // 加载动画精灵
            if (null == LoadingScreen.spinner || LoadingScreen.needsInit) {
                // This block only runs while needsInit is true, so the spinner is rebuilt on every
                // initialization.
                try {
                    final Image image = Image.createImage(SatelliteData.imageData[SatelliteData.tagImage], 0, SatelliteData.imageData[SatelliteData.tagImage].length);
                    // The strip is cut into frames 15 pixels wide and as tall as the image; for
                    // example, a 60 by 15 image gives 4 frames.
                    LoadingScreen.spinner = new Sprite(image, 15, image.getHeight());
                    // The encoded bytes are dropped once the sprite has been built from them.
                    SatelliteData.imageData[SatelliteData.tagImage] = null;
                } catch (Exception ignored) {
                }
            }

            // 设置高度
            LoadingScreen.instance.height = Math.max(15, (SatelliteData.settings[21] == 1) ? LoadingScreen.barColors.length : 0);

            // 加上顶部高度
            LoadingScreen.instance.height += LoadingScreen.headerColors.length;

            // Cleared only after height is fixed. The body is at least 15 rows, or the gradient
            // row count when settings[21] is 1; for example, 20 gradient rows and 3 header rows
            // give 23. Later calls skip this block and only adjust width.
            LoadingScreen.needsInit = false;
        }

        // 设置宽度
        if (0 != fWidth) {
            // Passing 0 keeps the previous width, so a caller can fetch the instance without
            // resizing it.
            LoadingScreen.instance.width = fWidth;
        }

        return LoadingScreen.instance;
    }



    /**
     * 初始化属性
     */
    public final void initAttributes() {
        super.initAttributes();
        // 属性10-12用于获取位图字体
        this.setAttribute(10, 0);
        this.setAttribute(11, 0);
        this.setAttribute(12, 8);
    }

    /**
     * 设置状态文本
     */
    public static void setStatus(final String fStatus) {
        // The text stays until it is replaced; paint shows it only when no load is running, and a
        // null restores the default texts.
        LoadingScreen.instance.statusText = fStatus;
    }


    /**
     * 绘制状态文本
     */
    private static void drawStatus(final Graphics fGraphics, final String fStatus) {
        // An attribute 9 of 1 selects the bitmap font; any other value uses the device font with
        // anchor 20, which is TOP|LEFT.
        if (LoadingScreen.instance.attributes[9] == 1) {
            // textFactory is non-null here because paint assigns it before it calls this method.
            final ImageRow renderer = LoadingScreen.instance.textFactory.layoutText(fStatus);
            renderer.draw(1, 3, fGraphics);
        } else {
            fGraphics.setFont(SatelliteData.smallFont);
            fGraphics.setColor(SatelliteData.settings[9]);
            fGraphics.drawString(fStatus, 0, 2, 20);
        }
    }

    /**
     * 启动动画
     */
    public static boolean startAnimation() {
        // Starts only from stage -1, so a call during or after a forward animation returns false
        // and starts no thread.
        if (-1 == LoadingScreen.stage) {
            // busy is set and a repaint is requested before the thread starts, so the right-hand
            // texts disappear at once.
            LoadingScreen.busy = true;
            ((PageScreen)MainCanvas.screen).currentScreen.repaint2();
            // Set before the thread starts; run then counts it up to 10.
            LoadingScreen.stage = 0;
            (LoadingScreen.animThread = new Thread(LoadingScreen.instance)).start();
            return true;
        }
        return false;
    }

    /**
     * 反向动画
     */
    public static void reverseAnimation() {
        // Does nothing while stage is -1, that is, when no forward animation has started.
        if (-1 != LoadingScreen.stage) {
            // Wait for the previous animation thread so only one thread changes stage at a time.
            final Thread previous = LoadingScreen.animThread;
            if (null != previous) {
                try {
                    previous.join();
                } catch (InterruptedException ignored) {
                }
            }
            // Set after the join, so the finished forward thread cannot see it; the new thread
            // reads it as its first step.
            LoadingScreen.reverse = true;
            (LoadingScreen.animThread = new Thread(LoadingScreen.instance)).start();
            return;
        }
    }

    /**
     * 绘制加载屏幕
     */
    public final void paint(final Graphics fGraphics) {
        // Any exception, such as a missing colour array, ends this frame's drawing partway
        // through, and nothing is reported.
        try {
            // Fetched lazily, because getInstance clears it on every initialization.
            if (LoadingScreen.instance.textFactory == null) {
                LoadingScreen.instance.textFactory = SatelliteData.imageCache.get(LoadingScreen.instance.attributes[10], LoadingScreen.instance.attributes[11], LoadingScreen.instance.attributes[12], SatelliteData.settings[9]);
            }

            // 绘制顶部背景
            for (int i = 0; i < LoadingScreen.headerColors.length; ++i) {
                fGraphics.setColor(LoadingScreen.headerColors[i]);
                // Each header colour paints one pixel row at y = i, so headerColors.length is the
                // header height, and every later y offset starts below it.
                fGraphics.drawLine(0, i, LoadingScreen.instance.width, i);
            }

            // 绘制主体背景
            if (SatelliteData.settings[21] == 1) {
                // 使用渐变色
                if (SatelliteMidlet.loading && SatelliteMidlet.ready) {
                    // The alternate gradient is used only when SatelliteMidlet.loading and ready
                    // are both true.
                    for (int j = 0; j < LoadingScreen.barColorsAlt.length; ++j) {
                        fGraphics.setColor(LoadingScreen.barColorsAlt[j]);
                        fGraphics.drawLine(0, j + LoadingScreen.headerColors.length, LoadingScreen.instance.width, j + LoadingScreen.headerColors.length);
                    }
                } else {
                    for (int j = 0; j < LoadingScreen.barColors.length; ++j) {
                        fGraphics.setColor(LoadingScreen.barColors[j]);
                        fGraphics.drawLine(0, j + LoadingScreen.headerColors.length, LoadingScreen.instance.width, j + LoadingScreen.headerColors.length);
                    }
                }
            } else {
                // 使用纯色
                fGraphics.setColor(SatelliteData.settings[8]);
                // The solid fill covers height minus the header, which matches the height set in
                // getInstance.
                fGraphics.fillRect(0, LoadingScreen.headerColors.length, LoadingScreen.instance.width, LoadingScreen.instance.height - LoadingScreen.headerColors.length);
            }

            // This colour applies to every device-font string drawn below.
            fGraphics.setColor(SatelliteData.settings[9]);

            // 相机模式
            if (1 == GameCanvas.cameraState) {
                if (LoadingScreen.instance.textFactory == null) {
                    LoadingScreen.instance.textFactory = SatelliteData.imageCache.get(LoadingScreen.instance.attributes[10], LoadingScreen.instance.attributes[11], LoadingScreen.instance.attributes[12], SatelliteData.settings[9]);
                }

                ImageRow renderer;
                if (SatelliteMidlet.loading) {
                    renderer = LoadingScreen.instance.textFactory.layoutText(StringTable2.strings[79]);
                } else {
                    renderer = LoadingScreen.instance.textFactory.layoutText(StringTable.strings[342]);
                }

                // Subtraction binds tighter than the shift, so the text is centred; for example,
                // width 240 and text width 100 give x = 70. The early return shows only this text
                // while the camera state is 1.
                renderer.draw(LoadingScreen.instance.width - renderer.maxWidth >> 1, 1 + LoadingScreen.headerColors.length, fGraphics);
                return;
            }

            // 加载进度显示
            if (LoadingScreen.loading) {
                // 绘制加载动画精灵
                LoadingScreen.spinner.setRefPixelPosition(
                        LoadingScreen.instance.width - LoadingScreen.spinner.getWidth() >> 1,
                        LoadingScreen.headerColors.length + (LoadingScreen.instance.height - LoadingScreen.spinner.getHeight() >> 1)
                );
                LoadingScreen.spinner.paint(fGraphics);

                // 计算加载百分比
                final double progress = (double)MdfRequestThread.bytesReceived / MdfRequestThread.contentLength * 100.0;
                // For example, 30720 of 102400 bytes gives 30.0, so percent is 30 and sizeKb is
                // 30. A zero contentLength makes the double division give infinity, which casts to
                // Integer.MAX_VALUE, or NaN when nothing has arrived, which casts to 0.
                LoadingScreen.instance.percent = (int)progress;
                LoadingScreen.instance.sizeKb = MdfRequestThread.bytesReceived / 1024;

                // 未达目标百分比时显示模拟递增的百分比
                if (LoadingScreen.instance.percent < LoadingScreen.instance.targetPercent) {
                    // frame is advanced by the loader thread, so the step happens only when paint
                    // sees a multiple of 3. For a target of 47 the shown value goes 0, 3, … 45,
                    // 48, so it can pass the target by up to 2.
                    if (frame % 3 == 0 && LoadingScreen.instance.displayPercent < LoadingScreen.instance.targetPercent) {
                        LoadingScreen.instance.displayPercent += 3;
                    }
                    // The simulated value replaces the real one only below the target; once the
                    // real value catches up, it is shown instead, which can step the display back
                    // from 48 to 47.
                    LoadingScreen.instance.percent = LoadingScreen.instance.displayPercent;
                }

                // At least 1K is shown, so a download that has just started never reads 0K.
                if (LoadingScreen.instance.sizeKb == 0) {
                    LoadingScreen.instance.sizeKb = 1;
                }

                // 绘制进度文本
                if (!firstRun) {
                    if (LoadingScreen.instance.attributes[9] == 1) {
                        ImageRow renderer;
                        renderer = LoadingScreen.instance.textFactory.layoutText(LoadingScreen.instance.sizeKb + "K");
                        // The kilobyte text ends just left of the spinner. For example, width 240,
                        // spinner 15 and text 20 give x = 89, so the text ends at 109, and the
                        // spinner starts at 112.
                        renderer.draw((LoadingScreen.instance.width >> 1) - (LoadingScreen.spinner.getWidth() + renderer.maxWidth) + 4, 1 + LoadingScreen.headerColors.length, fGraphics);

                        renderer = LoadingScreen.instance.textFactory.layoutText(LoadingScreen.instance.percent + "%");
                        renderer.draw((LoadingScreen.instance.width >> 1) + LoadingScreen.spinner.getWidth() - 4, 1 + LoadingScreen.headerColors.length, fGraphics);
                    } else {
                        // Device-font layout: the kilobytes start two spinner widths left of
                        // centre, and the percent starts one spinner width right of it.
                        fGraphics.drawString(LoadingScreen.instance.sizeKb + "K", (LoadingScreen.instance.width >> 1) - (LoadingScreen.spinner.getWidth() << 1), 2 + LoadingScreen.headerColors.length, 20);
                        fGraphics.drawString(LoadingScreen.instance.percent + "%", (LoadingScreen.instance.width >> 1) + LoadingScreen.spinner.getWidth(), 2 + LoadingScreen.headerColors.length, 20);
                    }
                }

            }

            // 绘制状态文本
            if (LoadingScreen.instance.statusText != null && !LoadingScreen.loading) {
                // A status text takes precedence over the memory statistics and the titles, but
                // only when no load is running.
                drawStatus(fGraphics, LoadingScreen.instance.statusText);
                return;
            }

            // 绘制内存状态
            if (SatelliteData.cacheEnabled) {
                drawStatus(fGraphics, SatelliteData.memoryStats());
                return;
            }

            // 绘制标题和菜单项
            if (LoadingScreen.instance.attributes[9] == 1) {
                ImageRow title = null;
                if (!LoadingScreen.loading) {
                    // 绘制左侧标题
                    if (SatelliteMidlet.loading) {
                        title = LoadingScreen.instance.textFactory.layoutText(StringTable2.strings[45]);
                    } else {
                        title = LoadingScreen.instance.textFactory.layoutText(StringTable.strings[179]);
                    }
                    title.draw(5, 1 + LoadingScreen.headerColors.length, fGraphics);
                }

                if (LoadingScreen.loading) {
                    // In compact mode the right-hand text is drawn during a load only on screen
                    // 1502.
                    if (LoadingScreen.compact && 1502 != MainCanvas.screen.screenId) {
                        return;
                    }
                    ImageRow action;
                    if (SatelliteMidlet.loading) {
                        action = LoadingScreen.instance.textFactory.layoutText(StringTable2.strings[5].toUpperCase());
                    } else {
                        action = LoadingScreen.instance.textFactory.layoutText(StringTable.strings[43].toUpperCase());
                    }
                    // Right-aligned, 5 pixels in from the right edge.
                    action.draw(this.width - action.maxWidth - 5, 1 + LoadingScreen.headerColors.length, fGraphics);
                    return;
                }
                if (SatelliteMidlet.loading && !LoadingScreen.busy) {
                    // 绘制右侧按钮
                    if (1502 == MainCanvas.screen.screenId) {
                        // On screen 1502 the right-hand text stays empty unless userName is
                        // non-empty.
                        title = LoadingScreen.instance.textFactory.layoutText("");
                        if (SatelliteData.userName != null && !"".equals(SatelliteData.userName)) {
                            title = LoadingScreen.instance.textFactory.layoutText(StringTable2.strings[55]);
                        }
                    } else {
                        title = LoadingScreen.instance.textFactory.layoutText(StringTable2.strings[4].toUpperCase());
                    }
                } else if (!LoadingScreen.busy) {
                    title = LoadingScreen.instance.textFactory.layoutText(StringTable.strings[291]);
                }
                // When busy, only the left title drawn above remains, and no right-hand text is
                // drawn.
                if (!LoadingScreen.busy) {
                    title.draw(this.width - title.maxWidth - 5, 1 + LoadingScreen.headerColors.length, fGraphics);
                }
                return;
            }

            // 简单文本显示
            if (!LoadingScreen.loading) {
                if (SatelliteMidlet.loading) {
                    fGraphics.drawString(StringTable2.strings[45], 5, 2 + LoadingScreen.headerColors.length, 20);
                    if (1502 == SatelliteMidlet.cache.currentScreen.screenId && !LoadingScreen.busy) {
                        if (SatelliteData.userName != null && !"".equals(SatelliteData.userName)) {
                            fGraphics.drawString(StringTable2.strings[55], this.width - 5, 2 + LoadingScreen.headerColors.length, 24);
                        }
                    } else if (!LoadingScreen.busy) {
                        fGraphics.drawString(StringTable2.strings[4].toUpperCase(), this.width - 5, 2 + LoadingScreen.headerColors.length, 24);
                    }
                } else {
                    if (!LoadingScreen.busy) {
                        fGraphics.drawString(StringTable.strings[291], this.width - 5, 2 + LoadingScreen.headerColors.length, 24);
                    }
                    fGraphics.drawString(StringTable.strings[179], 5, 2 + LoadingScreen.headerColors.length, 20);
                }
            } else {
                // Same compact rule as the bitmap path: during a load the right-hand text appears
                // only when compact is off or on screen 1502.
                if (!LoadingScreen.compact || 1502 == MainCanvas.screen.screenId) {
                    if (SatelliteMidlet.loading) {
                        fGraphics.drawString(StringTable2.strings[5].toUpperCase(), this.width - 5, 2 + LoadingScreen.headerColors.length, 24);
                    } else {
                        fGraphics.drawString(StringTable.strings[43].toUpperCase(), this.width - 5, 2 + LoadingScreen.headerColors.length, 24);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 线程运行逻辑
     */
    public final void run() {
        // Both threads run this method on the single instance, and thread identity decides which
        // role this call plays.
        if (Thread.currentThread().equals(LoadingScreen.animThread)) {
            // 动画线程
            try {
                if (LoadingScreen.reverse) {
                    LoadingScreen.reverse = false;
                    // Each step takes about 10 ms; from stage 10, the 11 steps down to -1 take
                    // about 110 ms.
                    while (-1 < LoadingScreen.stage) {
                        Thread.sleep(10L);
                        --LoadingScreen.stage;
                        // The overlay is hidden only on the last step, when stage reaches -1.
                        if (-1 == LoadingScreen.stage) {
                            PageScreen.overlayShown = false;
                            MainCanvas.screen.hideOverlay();
                        }
                        this.repaint2();
                    }
                    // Cleared after the countdown, with stage at -1 again, so startAnimation can
                    // run once more.
                    LoadingScreen.busy = false;
                    return;
                }
                // Counts from 0 to 10 in 10 steps of about 10 ms; stage then stays at 10 until
                // reverseAnimation.
                while (10 > LoadingScreen.stage) {
                    Thread.sleep(10L);
                    ++LoadingScreen.stage;
                    this.repaint2();
                }
                return;
            } catch (Exception ex) {
                return;
            }
        }

        // 加载线程
        this.frame = 0;
        // The loop ends once stopLoading clears the flag, which is checked roughly every
        // millisecond.
        while (LoadingScreen.loading) {
            try {
                // The spinner advances on every fifth iteration, so about every 5 ms at the
                // shortest.
                if (null != LoadingScreen.spinner && LoadingScreen.loading && this.frame % 5 == 0) {
                    LoadingScreen.spinner.nextFrame();
                    this.repaint2();
                }

                ++this.frame;

                Thread.sleep(1L);
            } catch (Exception ignored) {
            }
        }
    }
}
