/*
 * Builds a canvas page from a binary record cached under its screen id. initLayout creates the
 * parameter table and reads the title, the left soft-key label and the content bytes before the
 * parent layout runs; createContent then turns those bytes into widgets through the recursive
 * parseItems. Item texts can hold $name$ markers that are filled from the parameter table, and a
 * nested layout tied to a Vector in that table is repeated once per row with that row's own
 * Hashtable. Menu commands either collect the page's texts into the static items Vector and
 * request another page, open baseUrl, or navigate.
 */
package unnamed;

import com.brivonix.satellite.SatelliteMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * 动态页面屏幕
 * 作用: 从SatelliteData.byteArrayCache中按screenId读取页面数据，解析为UI组件，
 * 文本中的$变量名$可由参数表替换。
 */
public final class PageScreen2 extends GameCanvas {
  // ==================================================================================
  // 页面基本信息
  // ==================================================================================

  private String title;              // 页面标题
  /**
   * Returned as the first element of getMenuLabels.
   */
  private String subtitle;           // 左软键标签

  // ==================================================================================
  // 页面内容数据
  // ==================================================================================

  public static Vector items;                    // 跳转到新页面前收集的页面内容
  private byte[] data;                // 页面内容的二进制数据
  /**
   * Replaced each time a type 5 item is parsed, so it holds only the boxes of the most recently
   * parsed group.
   */
  private static CheckItem[] checks;             // 复选框数组
  /**
   * Keys map to a String for $ markers, a Vector of Hashtables for repeated layouts, or an Image
   * for image items.
   */
  private Hashtable params;          // 页面参数(用于变量替换)
  /**
   * Created on the first type 4 item and never reset in this class, so the options of every option
   * group parsed afterwards share one RadioGroup.
   */
  private static RadioGroup sharedFactory = null; // 选项共用的选择组

  // ==================================================================================
  // 初始化页面
  // ==================================================================================

  /**
   * 初始化页面
   *
   * 工作流程:
   * 1. 初始化参数表(params)
   * 2. 若session中存在结果，以"results"为键放入参数表
   * 3. 读取页面数据
   * 4. 调用父类的initLayout()
   */
  public final void initLayout() {
    // A new table on each initialization keeps values from a previous load out of this one.
    params = new Hashtable();
    if (null != SatelliteMidlet.session.extraProfile.results) {
      params.put("results", SatelliteMidlet.session.extraProfile.results);
    }
    showCaptureMenu();
    super.initLayout();
  }

  /**
   * 从SatelliteData缓存中读取页面数据
   *
   * 操作码协议:
   * 0x00 -> 标题 (UTF字符串)
   * 0x01 -> 左软键标签 (UTF字符串)
   * 0x02 -> UTF字符串，读取后丢弃
   * 0x03 -> 页面内容数据 (长度 + 字节数组)
   *
   * 异常处理:
   * - EOFException: 到达数据结尾，关闭流
   * - 其他异常: 忽略
   */
  private void showCaptureMenu() {
    DataInputStream in = null;
    // A missing cache entry makes the ByteArrayInputStream constructor throw; the last catch
    // swallows this, and title, subtitle and data keep their previous values.
    try {
      // 从缓存中读取页面数据
      in = new DataInputStream(new ByteArrayInputStream((byte[])SatelliteData.byteArrayCache.get(Integer.toString(this.screenId))));
      // Reading runs until readByte throws EOFException at the end of the record, which is the
      // normal exit. An unknown opcode consumes only its one byte.
      while (true) {
        switch (in.readByte()) {
          case 0: // 页面标题
            this.title = in.readUTF();
            break;
          case 1: // 左软键标签
            this.subtitle = in.readUTF();
            break;
          case 2: // 不使用
            in.readUTF();
            break;
          case 3: // 页面内容数据
          {
            this.data = new byte[in.readInt()];
            in.read(this.data);
          }
          break;
        }
      }
    } catch (EOFException ex) {
      // 数据结束，关闭流
      try {
        // The stream is closed only on this end-of-data path.
        in.close();
      } catch (Exception ex2) {
      }
    } catch (Exception ex3) {
    }
  }

  /**
   * 解析页面数据项
   *
   * 从二进制流中逐项读取并创建相应的UI组件，添加到容器中。
   *
   * 支持的数据类型:
   * 0 -> 子布局，可按参数表中的列表重复生成
   * 1 -> 文本(TextLabel)
   * 2 -> 命令按钮(MarqueeItem)
   * 3 -> 空白或带值的占位
   * 4 -> 一组选项(MarqueeItem，共用一个RadioGroup)
   * 5 -> 复选框组(CheckItem + TextLabel)
   * 6 -> 滑块(TextWidget)
   * 7 -> 预定义组件
   * 8 -> 图像，可由参数表中的Image替换
   *
   * @param layout 目标容器，用于添加解析出的组件
   * @param itemCount 最多解析的项目数
   * @param in 输入流，包含页面数据
   * @param width 显示宽度
   * @param params 参数表，用于变量替换
   * @return 处理后的容器
   */
  public static Panel parseItems(Panel layout, int itemCount, DataInputStream in, int width, Hashtable params) {
    // count is checked only after an item has been parsed, so at least one item is read even when
    // itemCount is 0 or negative.
    int count = 0;
    try {
      // 循环解析页面数据
      do {
        switch (in.readByte()) {
          case 0: { // 子布局
            // A layout type of 0 gives BoxLayout(50); any other value gives BoxLayout(13).
            final byte layoutType = in.readByte();
            Vector rows = null;
            int rowCount = 0;
            final String key = in.readUTF();
            // An empty key, no params, or no Vector under the key leaves rowCount at 0, so one
            // copy is parsed with the current params.
            if (!"".equals(key) && null != params) {
              rows = (Vector)params.get(key);
              if (null != rows) {
                rowCount = rows.size();
              }
            }
            // The first of these nested bytes is the item count passed to the recursive parse.
            final byte[] array = new byte[in.readInt()];
            in.read(array);
            int k = 0;
            BoxLayout boxLayout = null;
            DataInputStream nested = null;
            if (0 == rowCount) {
              final BoxLayout singleLayout = new BoxLayout((layoutType == 0) ? 50 : 13);
              final DataInputStream singleStream = new DataInputStream(new ByteArrayInputStream(array));
              parseItems(singleLayout, singleStream.readByte(), singleStream, width, params);
              singleStream.close();
              layout.add(singleLayout);
            } else {
              // 每一行使用列表中对应的参数表
              while (k < rowCount) {
                // Each row re-reads the same bytes through a fresh stream with row k's Hashtable;
                // for example, a Vector of 3 tables yields 3 BoxLayouts, each with its own
                // substitutions.
                boxLayout = new BoxLayout((layoutType == 0) ? 50 : 13);
                nested = new DataInputStream(new ByteArrayInputStream(array));
                parseItems(boxLayout, nested.readByte(), nested, width, (Hashtable)rows.elementAt(k));
                nested.close();
                layout.add(boxLayout);
                ++k;
              }
            }
            break;
          }

          case 1: { // 文本
            // Stream order for a text item: UTF text, bold flag, then the flag passed to TextLabel.
            final String text = resolveVariables(in.readUTF(), params);
            final boolean bold = in.readBoolean();
            final boolean textFlag = in.readBoolean();
            final TextLabel textItem = new TextLabel(text, textFlag);
            // A bold text also gets attribute 11 set to 1.
            if (bold) {
              textItem.setFont(14, SatelliteData.boldFont);
              textItem.setAttribute(11, 1);
            }
            layout.add(textItem);
            break;
          }
          case 2: { // 命令按钮
            final String label = resolveVariables(in.readUTF(), params);
            final boolean bold = in.readBoolean();
            final short value = in.readShort();
            final MarqueeItem commandItem = new MarqueeItem(label, width);
            if (bold) {
              commandItem.setFont(14, SatelliteData.boldFont);
              commandItem.setFont(17, SatelliteData.boldFont);
              commandItem.setAttribute(11, 1);
            }
            // The stream's short value is stored as attribute 0 of the button, and the returned
            // widget is what gets added.
            layout.add(commandItem.setAttribute(0, value));
            break;
          }

          case 3: { // 空白或值
            short blankWidth = in.readShort();
            final short blankHeight = in.readShort();
            final int value = in.readInt();
            // A width of -1 means the full display width; for example, a width of 240 gives a
            // blank 240 pixels wide.
            if (-1 == blankWidth) {
              blankWidth = (short)width;
            }
            // A negative value adds a plain blank; zero or more adds a blank that carries the
            // value.
            if (0 > value) {
              layout.addBlank(blankWidth, blankHeight);
            } else {
              layout.addWithValue(blankWidth, blankHeight, value);
            }
            break;
          }
          case 4: { // 选项组
            final int optionCount = in.readByte();
            if (null == PageScreen2.sharedFactory) {
              PageScreen2.sharedFactory = new RadioGroup();
            }
            for (int index = 0; index < optionCount; ++index) {
              // One UTF label follows the count byte for each option, and every option gets
              // sprites 10 and 9 and the shared RadioGroup.
              layout.add(new MarqueeItem(resolveVariables(in.readUTF(), params), width, SatelliteData.smallFont, SatelliteData.sprites[10], SatelliteData.sprites[9], PageScreen2.sharedFactory));
            }
            break;
          }
          case 5: { // 复选框组
            // The count byte sizes the array, and each row then reads a boolean for the box's
            // initial state followed by its UTF label.
            PageScreen2.checks = new CheckItem[in.readByte()];
            for (int index = 0; index < PageScreen2.checks.length; ++index) {
              final BoxLayout row = new BoxLayout(50);
              PageScreen2.checks[index] = new CheckItem(in.readBoolean());
              row.add(PageScreen2.checks[index]);
              row.add(new TextLabel(resolveVariables(in.readUTF(), params)));
              layout.add(row);
            }
            break;
          }
          case 6: { // 滑块
            // This boolean is read only to move past it in the stream.
            in.readBoolean();
            final short value = in.readShort();
            // Java evaluates the arguments left to right, so the byte is read before the boolean;
            // true maps to 0 and false to 2, and the earlier short becomes attribute 17.
            layout.add(new TextWidget(width - 20, in.readByte(), in.readBoolean() ? 0 : 2).setAttribute(17, value));
            break;
          }
          case 7: { // 预定义组件，负索引从末尾计数
            final byte group = in.readByte();
            final int index = in.readByte();
            // A negative index counts from the end and a positive one is 1-based; with
            // objectCounts[group] = 5, index -1 gives position 4 and index 1 gives position 0.
            final int position = (0 > index) ? GameCanvas.objectCounts[group] + index : (index - 1);
            layout.add(GameCanvas.gameObjects[group][position]);
            break;
          }
          case 8: { // 图像
            final byte spriteIndex = in.readByte();
            final String imageKey = in.readUTF();
            Image image = null;
            if (!imageKey.equals("")) {
              image = ((null == params) ? null : ((Image) params.get(imageKey)));
            }
            // A non-empty key with an Image in params gives a new SpriteItem; otherwise the sprite
            // table entry is added.
            layout.add((null == image) ? SatelliteData.sprites[spriteIndex] : new SpriteItem(image));
            break;
          }
        }
      } while (++count < itemCount);
      // Normal exit after itemCount items.
      return layout;
    } catch (EOFException ex) {
      try {
        in.close();
      } catch (Exception ex2) {
      }
      return layout;
    } catch (Exception ex3) {
      // On any other failure the items added so far stay in the returned layout.
      return layout;
    }
  }

  /**
   * 获取屏幕标题
   *
   * 特殊屏幕ID(-100、-300、-101)使用字符串表中的固定文本。
   *
   * @return 屏幕标题
   */
  public final String getScreenTitle() {
    String screenTitle = null;

    // Ids -100, -300 and -101 use fixed strings instead of the title read from the record.
    switch (this.screenId) {
      case -100:
      case -300: {
        screenTitle = StringTable.strings[110];
        break;
      }
      case -101: {
        screenTitle = StringTable.strings[163];
        break;
      }
      default: {
        screenTitle = this.title;
        break;
      }
    }

    return screenTitle;
  }

  /**
   * 获取底部菜单标签
   *
   * @return 长度为2的数组 [左软键标签, null]
   */
  public final String[] getMenuLabels() {
    // The second slot is always null.
    return new String[] { this.subtitle, null };
  }

  /**
   * 创建屏幕内容
   *
   * 用页面数据和参数表构建内容容器。
   *
   * @return 创建的内容容器
   */
  public final Panel createContent() {
    // The message pages (-100, -101, -300) a request from this page leads to, as on the other
    // screens.
    if (this.screenId < 0) {
      return buildScreen();
    }
    // A new ScrollList is built on every call.
    this.contentScreen = new ScrollList(this.canvasWidth, this.getContentHeight());
    DataInputStream in = null;
    try {
      in = new DataInputStream(new ByteArrayInputStream(this.data));
    } catch (Exception ex) {
    }
    // Integer.MAX_VALUE makes parsing run until the data ends. If data is null, in stays null, the
    // first read throws inside parseItems, and the empty ScrollList is returned.
    return parseItems(this.contentScreen, Integer.MAX_VALUE, in, this.canvasWidth, this.params);
  }

  // ==================================================================================
  // 变量替换
  // ==================================================================================

  /**
   * 解析字符串中的变量替换
   *
   * 在文本中使用$variable$语法来引用params中的变量。
   * 例如: "Hello $name$" 会将$name$替换为params中"name"对应的值。
   *
   * 工作原理:
   * 1. 在文本中找到$开始位置
   * 2. 在文本中找到下一个$结束位置
   * 3. 提取$之间的变量名
   * 4. 从params中获取变量的值
   * 5. 用变量的值替换$变量名$
   * 6. 循环处理新文本，直到没有成对的$
   *
   * 注意: 若替换值本身含有$，循环可能不会结束。
   *
   * @param text 包含变量的原始文本
   * @param params 参数表，包含变量名到值的映射
   * @return 替换后的文本
   */
  private static String resolveVariables(String text, Hashtable params) {
    // With null params the text is returned unchanged, markers included.
    if (null != params) {
      StringBuffer sb = null;
      while (true) {
        // The buffer is rebuilt from the current text and the search restarts at index 0 on each
        // pass, so inserted values are scanned again. For example, "Hi $name$!" with name mapped
        // to "Bo" becomes "Hi Bo!", and the next pass finds no $ and ends.
        sb = new StringBuffer(text);
        int start = 0;

        // 查找第一个$符号
        final int open = text.indexOf(36, start);
        // A lone $ with no partner is left as it is; for example, "cost $5" comes back unchanged.
        if (-1 == open) {
          break;
        }
        start = open + 1;

        // 查找第二个$符号
        final int close = text.indexOf(36, start);
        if (-1 == close) {
          break;
        }

        // 提取变量名
        final String key = text.substring(start, close);

        // 从params中获取变量值
        final String value = (String) params.get(key);

        // 替换$变量名$为变量值
        sb.delete(start - 1, close + 1);
        // The value goes where the opening $ was; a key absent from params inserts the text null.
        sb.insert(start - 1, value);

        // 更新文本，继续处理可能的更多变量
        text = sb.toString();
      }

      // 没有更多变量，返回最终结果
      text = sb.toString();
    }
    return text;
  }

  /**
   * 处理按键事件
   *
   * 1. 加载中只响应-7键
   * 2. 处理映射到按键的命令
   * 3. 上/下/确认键在覆盖层激活时交给父类处理
   *
   * @param keyCode 按键代码
   */
  public final void keyPressed(final int keyCode) {
    // Exceptions and errors raised while handling a key are both swallowed here.
    try {
      // 加载中只处理-7键
      if (LoadingScreen.loading && keyCode != -7) {
        return;
      }

      // 是否交给父类处理按键
      boolean forward = true;

      // 处理映射到按键的命令
      Command command;
      // A command mapped to the key runs first, and key processing then continues.
      if ((command = GameCanvas.getCommand(keyCode)) != null) {
        SatelliteMidlet.session.commandAction(command, this);
      }

      // Only negative key codes go through getGameAction, where 1 is UP, 6 is DOWN and 8 is FIRE.
      if (keyCode < 0) {
        final int gameAction;
        switch (gameAction = this.getGameAction(keyCode)) {
          case 1: // 上
          case 6: { // 下
            if (0 > GameCanvas.ticks) {
              GameCanvas.ticks = 0;
              GameCanvas.keyHeld = true;
            }
            // frameCount receives the raw key code of the up or down key.
            GameCanvas.frameCount = keyCode;
            break;
          }
        }

        switch (gameAction) {
          case 1: {
            // 上
            if (this.isActive()) {
              super.keyPressed(keyCode);
              this.repaint();
              forward = false;
            } else {
              forward = this.pollCapture();
            }
            break;
          }
          case 6: {
            // 下
            if (this.isActive()) {
              super.keyPressed(keyCode);
              this.repaint();
              forward = false;
            } else {
              forward = this.waitForCapture();
            }
            break;
          }
          case 8: {
            // 确认: 隐藏覆盖层
            if (this.isActive()) {
              super.keyPressed(keyCode);
              this.hideOverlay();
              // Returns before the trailing repaint, because the overlay has just been hidden.
              return;
            }
            forward = true;
            break;
          }
        }
      }

      // 如果需要，传递给父类处理
      if (forward) {
        super.keyPressed(keyCode);
      }
      // Repaints after every key that gets this far.
      this.repaint();
    } catch (Exception ex) {
    } catch (Error error) {
    }
  }

  /**
   * 处理菜单命令
   *
   * - ID >= 2000: 收集页面内容并请求该页面
   * - ID == -300: 打开SatelliteData.baseUrl并退出
   * - 其他: 跳转到对应页面
   *
   * @param command 执行的命令
   * @param displayable 命令发生的界面
   */
  public final void commandAction(final Command command, final Displayable displayable) {
    // The command's tag must be a Widget. Its index serves as the command id.
    final int commandId = ((Widget) TaggedCommand.tagOf(command)).getIndex();
    // Ids of 2000 and above rebuild the static items Vector with collectTexts, replacing the
    // previous collection, and then request that page.
    if (commandId >= 2000) {
      PageScreen2.items = new Vector();
      collectTexts(PageScreen2.items);
      SatelliteMidlet.session.requestPage(commandId, true, this, commandId, Integer.MAX_VALUE);
      return;
    }
    if (commandId == -300) {
      try {
        // Exceptions from platformRequest or shutdown are swallowed.
        MainController2.midlet.platformRequest(SatelliteData.baseUrl);
        if (SatelliteData.dirty) {
          MainController2.shutdown();
        }
        MainController2.shutdown();
      } catch (Exception ex) {
      }
    } else {
      // Every other id, including negative ones other than -300, navigates from this page.
      SatelliteMidlet.session.navigate(this, commandId, Integer.MAX_VALUE);
    }
  }
}
