/*
 * Adapts one wrapped object, held in target and tagged by kind, to whichever callback or helper
 * interface a caller needs, so the constructor used decides which methods can run. The menu
 * callbacks drive hover expansion of cascading popups and dispatch the main activity's options
 * menu. The font methods score candidate fonts, then build a Typeface from a resource or a content
 * provider through a temporary file. Other methods handle insets for a CoordinatorLayout, read
 * ContentInfo fields, read from a big-endian ByteBuffer and report profile-install results. Each
 * method casts target to the type it expects, so a method must match the constructor that built
 * the instance.
 */
package app.menu;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.appcompat.widget.MenuItemHoverListener;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.FontFileResourceEntry;
import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.provider.FontsContractCompat.FontInfo;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.profileinstaller.ProfileInstallReceiver;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ai47.vpn.R;
import com.ai47.vpn.data.Prefs;
import com.ai47.vpn.ui.MainActivity;
import com.ai47.vpn.ui.UserCenterActivity;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import accessibility.ViewCommand;
import callback.ProgressCallback;
import common.ActivityTask;
import common.StringFormat;
import emoji.EmojiHelper;
import fontmatch.FontStyleSelector;
import inputcontent.InputContentInfoApi25;
import installer.ProfileInstallerSupport;
import app.vpn.service.VpnLog;
import menu.CascadingMenuInfo;
import menu.CascadingPopup;
import menu.HoverRunnable;
import profile.ProfileDiagnostics;
import state.VpnState;
import typefaces.TypefaceHelper;
import app.ui.ActivityResultHandler;
import app.ui.MainActionListener;
import app.ui.MainLogoutTask;
import app.ui.NodesFragment;
import app.ui.UpdateDialogCoroutine;
import viewcompat.ContentPayload;
import viewcompat.InsetsControllerLegacy;
import viewcompat.InsetsControllerModern;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import libv2ray.Libv2ray;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public class CompatWrapper
    implements MenuPresenter.Callback, MenuBuilder.Callback, MenuItemHoverListener,
               OnApplyWindowInsetsListener, ContentPayload,
               ProfileDiagnostics, ViewCommand, ProgressCallback {

	/**
	 * Uses kind 8 and keeps the installer delegate as target.
	 */
	public CompatWrapper(ProfileInstallerSupport delegate) {
		this.kind = 8;
		this.target = delegate;
	}

	// Picks the font whose weight and italic flag are closest to the requested style.
	public static Object selectBestMatch(final Object[] fonts, final int style, FontStyleSelector selector) {
        // Bit 0 of style selects bold, so weight 700 is targeted, and otherwise the regular weight
        // of 400.
        final int targetWeight = (style & 1) == 0 ? 400 : 700;
        final boolean targetItalic = (style & 2) != 0;
        Object best = null;
        int bestScore = Integer.MAX_VALUE;
        // An empty array skips the loop, so null is returned.
        for (final Object font : fonts) {
            // Selector kind 0 means every element must be a FontInfo, and any other kind means
            // FontFileResourceEntry. Mixing element types throws ClassCastException.
            int kind = selector.kind;
            int weight;
            switch (kind) {
                case 0:
                    weight = ((FontInfo) font).getWeight();
                    break;
                default:
                    weight = ((FontFileResourceEntry) font).getWeight();
                    break;
            }
            // Doubling the weight gap makes any weight difference outweigh an italic mismatch,
            // which adds only 1. For style 3 (bold italic), a 400 upright font scores 300*2+1 =
            // 601, while a 700 upright font scores 0+1 = 1 and wins.
            int score = Math.abs(weight - targetWeight) * 2;
            boolean italic;
            switch (kind) {
                case 0:
                    italic = ((FontInfo) font).isItalic();
                    break;
                default:
                    italic = ((FontFileResourceEntry) font).isItalic();
                    break;
            }
            score += italic == targetItalic ? 0 : 1;
            // The comparison is strict, so among equal scores the earliest font in the array is
            // kept.
            if (best == null || bestScore > score) {
                best = font;
                bestScore = score;
            }
        }
        return best;
    }

	@Override
	public final void onCloseMenu(MenuBuilder menu, boolean allMenusClosing) {
		// Closing a submenu closes its whole root menu as well. The argument false passes false as
		// the root's allMenusAreClosing flag.
		if (menu instanceof SubMenuBuilder) {
			menu.getRootMenu().close(false);
		}
	}

	@Override
	public final void onMenuModeChange(MenuBuilder menu) {
	}

	@Override
	public final ClipData getClip2() {
		return ((ContentInfo) this.target).getClip();
	}

	@Override
	public final boolean dismissView(View view) {
		// The view is moved off-screen and made invisible only when the behavior allows swiping it
		// away. Otherwise false reports that nothing was dismissed.
		boolean canDismiss = ((SwipeDismissBehavior) this.target).canSwipeDismissView(view);
		if (canDismiss) {
			boolean rtl = ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
			int direction = SwipeDismissBehavior.SWIPE_DIRECTION_ANY;
			boolean toLeft = (direction == 0 && rtl) || (direction == 1 && !rtl);
			int width = view.getWidth();
			if (toLeft) {
				width = -width;
			}
			// The view is shifted by its full width, negated when toLeft is true, and alpha 0
			// hides it.
			view.offsetLeftAndRight(width);
			view.setAlpha(0.0f);
			return true;
		}
		return false;
	}

	@Override
	public final boolean onOpenSubMenu(MenuBuilder menu) {
		SubMenuBuilder subMenu = (SubMenuBuilder) menu;
		// getClass() throws NullPointerException if the submenu has no item. Returning false
		// leaves opening the submenu to other handlers.
		subMenu.getItem().getClass();
		return false;
	}

	/**
	 * First cancels every pending hover runnable, since a null token matches all. It then searches
	 * showingMenus for the menu under the pointer. A menu that is not showing yields -1 and
	 * nothing is scheduled.
	 */
	@Override
	public final void onItemHoverEnter(MenuBuilder menu, MenuItem item) {
		((CascadingPopup) this.target).hoverHandler.removeCallbacksAndMessages(null);
		int size = ((CascadingPopup) this.target).showingMenus.size();
		int i = 0;
		while (true) {
			if (i >= size) {
				i = -1;
				break;
			} else if (menu == ((CascadingMenuInfo) ((CascadingPopup) this.target).showingMenus.get(i)).menu) {
				break;
			} else {
				i++;
			}
		}
		if (i == -1) {
			return;
		}
		int next = i + 1;
		// nextInfo is the menu shown after the hovered one, or null when the hovered menu is the
		// last one showing.
		CascadingMenuInfo nextInfo = next < ((CascadingPopup) this.target).showingMenus.size()
				? (CascadingMenuInfo) ((CascadingPopup) this.target).showingMenus.get(next) : null;
		HoverRunnable hoverRunnable = new HoverRunnable(this, nextInfo, item, menu, 0);
		// The expand runs 200 ms after hover and is posted with menu as its token. That token
		// lets onItemHoverExit cancel only this menu's pending runnable.
		long uptimeMillis = SystemClock.uptimeMillis() + 200;
		((CascadingPopup) this.target).hoverHandler.postAtTime(hoverRunnable, menu, uptimeMillis);
	}

	@Override
	public final int getFlags2() {
		return ((ContentInfo) this.target).getFlags();
	}

	@Override
	public final void logDiagnostic() {
		Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
	}

	@Override
	public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
		CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.target;
		// Work is done only when the insets differ from the last ones the layout recorded, which
		// avoids repeating the layout request.
		if (!Intrinsics.areEqual(coordinatorLayout.getLastWindowInsets(), insets)) {
			boolean drawStatusBar = (insets.getSystemWindowInsetTop() > 0) | false;
			// Drawing stays on when there is a top system inset to paint behind or a background
			// exists. Otherwise the layout skips its own draw pass.
			coordinatorLayout.setWillNotDraw(!drawStatusBar && coordinatorLayout.getBackground() == null);
			if (!insets.isConsumed()) {
				int childCount = coordinatorLayout.getChildCount();
				int i = 0;
				while (true) {
					if (i >= childCount) {
						break;
					}
					View child = coordinatorLayout.getChildAt(i);
					if (ViewCompat.getFitsSystemWindows(child) && ((CoordinatorLayout.LayoutParams) child.getLayoutParams()).getBehavior() != null && insets.isConsumed()) {
						break;
					}
					i++;
				}
			}
			coordinatorLayout.requestLayout();
		}
		return insets;
	}

	@Override
	public final ContentInfo getContentInfo() {
		return (ContentInfo) this.target;
	}

	@Override
	public final void setResult(int code, Object data) {
		// Records the result with the shared diagnostics first, then sets the broadcast result
		// code on the receiver held in target.
		ProfileInstallerSupport.diagnostics.setResult(code, data);
		((ProfileInstallReceiver) this.target).setResultCode(code);
	}

	@Override
	public void onProgress(int value) {
	}

	@Override
	public void onFailure(int code) {
	}

	@Override
	public final int getSource2() {
		return ((ContentInfo) this.target).getSource();
	}

	@Override
	public final void onItemHoverExit(MenuBuilder menu, MenuItem item) {
		((CascadingPopup) this.target).hoverHandler.removeCallbacksAndMessages(menu);
	}

	@Override
	public final boolean onMenuItemSelected(MenuBuilder menu, MenuItem menuItem) {
		boolean handled;
		Object clickListener = this.target;
		// A null target leaves the item unhandled. Each recognized item id below returns true, and
		// an unknown id falls through to return false.
		if (clickListener == null) {
			handled = false;
		} else {
			handled = false;
			if (clickListener != null) {
				MainActivity mainActivity = ((ActivityResultHandler) clickListener).activity;
				int itemId = menuItem.getItemId();
				// A failure to start the activity is logged and shown as a toast. The item still
				// counts as handled.
				if (itemId == R.id.action_user_center) {
					try {
						mainActivity.startActivity(new Intent(mainActivity, UserCenterActivity.class));
						return true;
					} catch (Throwable th) {
						Log.e("MainActivity", "open user center failed", th);
						Toast.makeText(mainActivity, "无法打开用户中心：" + th.getMessage(), Toast.LENGTH_SHORT).show();
						return true;
					}
				} else if (itemId == R.id.action_diagnose) {
					// Builds a plain-text report from VpnState, routing prefs, the core version
					// and recent log lines. A missing node, blank traffic or a failing version
					// check each print a placeholder.
					StringBuilder sb = new StringBuilder();
					sb.append("状态：");
					String traffic = VpnState.traffic();
					sb.append(VpnState.state.name());
					sb.append("\n节点：");
					String node = VpnState.node;
					if (node == null) {
						node = "-";
					}
					sb.append(node);
					sb.append("\n流量：");
					sb.append(StringsKt.isBlank(traffic) ? "-" : traffic);
					sb.append("   活动连接：");
					sb.append(VpnState.connectionCount);
					sb.append('\n');
					sb.append(mainActivity.getString(VpnState.udpOk ? R.string.diagnose_udp_ok : R.string.diagnose_udp_no));
					sb.append("\nDNS：");
					sb.append(VpnState.dnsQueries);
					sb.append(" 次查询（缓存命中 ");
					sb.append(VpnState.dnsCacheHits);
					sb.append("），失败 ");
					sb.append(VpnState.dnsFailures);
					sb.append(" 次，");
					sb.append(VpnState.aliveTunnels);
					sb.append(" 条隧道存活\n");
					String linkProbe = VpnState.linkProbe;
					if (linkProbe != null) {
						sb.append("链路探测：");
						sb.append(linkProbe);
						sb.append('\n');
					}
					sb.append("真延迟：");
					// A negative latency means no measurement exists, so a fixed text is shown in
					// place of a number.
					sb.append(VpnState.realLatencyMs >= 0 ? VpnState.realLatencyMs + "ms（经核心访问外网）" : "未测量");
					sb.append("\n分流：");
					Prefs prefs = Prefs.INSTANCE;
					sb.append("cn".equals(prefs.getRoutingMode()) ? "绕过大陆" : "全局代理");
					sb.append("   分应用代理：");
					sb.append(prefs.getProxyApps().size());
					sb.append(" 个\n核心：");
					String coreVersion;
					try {
						coreVersion = Libv2ray.checkVersionX();
					} catch (Throwable th) {
						coreVersion = "unknown";
					}
					sb.append(coreVersion);
					sb.append('\n');
					String lastError = VpnState.lastError;
					if (lastError != null) {
						sb.append("最近错误：");
						sb.append(lastError);
						sb.append('\n');
					}
					sb.append("客户端：v1.7.2 (31)\n系统：Android ");
					sb.append(Build.VERSION.RELEASE);
					sb.append(" / ");
					sb.append(Build.MODEL);
					sb.append("\nDNS：经节点 TCP 隧道转发（不依赖 UDP ASSOCIATE）\n\n---- 日志 ----\n");
					String logText;
					// Reading happens under VpnLog.lock so the buffer and file are not changed
					// mid-read.
					synchronized (VpnLog.lock) {
						ArrayDeque<String> logBuffer = VpnLog.buffer;
						File file;
						// Fall back to the log file when nothing is buffered in memory.
						if (logBuffer.isEmpty() && (file = VpnLog.logFile) != null && file.isFile()) {
							try {
								// Only the last 500 lines of the file are kept, joined by
								// newlines. A read error is put into the report as text rather
								// than thrown.
								logText = CollectionsKt.joinToString(CollectionsKt.takeLast(FilesKt.readLines(file, Charsets.UTF_8), 500), "\n", "", "", -1, "...", null);
							} catch (Throwable th) {
								logText = "（读取日志失败：" + th.getMessage() + "）";
							}
						} else {
							// The same 500-line cap applies to the in-memory buffer. The limit of
							// -1 passed to joinToString means no further truncation.
							logText = CollectionsKt.joinToString(CollectionsKt.takeLast(CollectionsKt.toList(logBuffer), 500), "\n", "", "", -1, "...", null);
						}
					}
					sb.append(StringsKt.isBlank(logText) ? "（暂无日志）" : logText);
					// The report goes into a selectable, monospace TextView inside a ScrollView,
					// so a long log can be scrolled and copied.
					TextView textView = new TextView(mainActivity);
					textView.setTextIsSelectable(true);
					textView.setTextSize(11.0f);
					textView.setTypeface(Typeface.MONOSPACE);
					textView.setPadding(36, 36, 36, 36);
					ScrollView scrollView = new ScrollView(mainActivity);
					scrollView.addView(textView);
					MaterialAlertDialogBuilder diagnoseBuilder = new MaterialAlertDialogBuilder(mainActivity);
					diagnoseBuilder.setTitle(R.string.diagnose_title);
					// The hint heads the report: beside a message, AppCompat lets a long view take the buttons' room.
					sb.insert(0, mainActivity.getText(R.string.diagnose_hint) + "\n\n");
					textView.setText(sb.toString());
					diagnoseBuilder.setView(scrollView);
					diagnoseBuilder.setPositiveButton(R.string.diagnose_close, null);
					// The neutral and negative buttons pass the activity to MainActionListener
					// with modes 2 and 3. The positive button has a null listener, so it only
					// dismisses.
					MainActionListener retryListener = new MainActionListener(mainActivity, 2);
					diagnoseBuilder.setNeutralButton(R.string.diagnose_retry, retryListener);
					diagnoseBuilder.setNegativeButton(R.string.diagnose_clear, new MainActionListener(mainActivity, 3));
					diagnoseBuilder.show();
					return true;
				} else if (itemId == R.id.action_test_fastest) {
					NodesFragment nodesFragment = mainActivity.getHomeFragment();
					if (nodesFragment != null) {
						// Setting this flag before the spinner shows and the ping loop restarts
						// makes the fragment pick the fastest node once pings finish. Without a
						// home fragment, nothing happens.
						nodesFragment.selectFastestAfterPing = true;
						SwipeRefreshLayout swipeLayout = nodesFragment.swipeLayout;
						swipeLayout.setRefreshing(true);
						nodesFragment.restartPingLoop();
						return true;
					}
					return true;
				} else if (itemId == R.id.action_auto_select) {
					Prefs autoPrefs = Prefs.INSTANCE;
					// The pref is flipped, and the check mark and toast then read it back, so both
					// show the stored value.
					autoPrefs.setAutoSelect(!autoPrefs.getAutoSelect());
					menuItem.setChecked(autoPrefs.getAutoSelect());
					Toast.makeText(mainActivity, autoPrefs.getAutoSelect() ? "已开启自动选最快：每次连接自动选择延迟最低的节点" : "已关闭自动选最快", Toast.LENGTH_SHORT).show();
					return true;
				} else if (itemId == R.id.action_sort_latency) {
					Prefs sortPrefs = Prefs.INSTANCE;
					sortPrefs.setSortByLatency(!sortPrefs.getSortByLatency());
					menuItem.setChecked(sortPrefs.getSortByLatency());
					NodesFragment sortFragment = mainActivity.getHomeFragment();
					if (sortFragment != null) {
						// Reapplying the nodes re-sorts the list under the new setting when the
						// home fragment exists.
						sortFragment.applyNodes();
						return true;
					}
					return true;
				} else if (itemId == R.id.action_kill_switch) {
					MaterialAlertDialogBuilder killSwitchBuilder = new MaterialAlertDialogBuilder(mainActivity);
					killSwitchBuilder.setTitle("断网保护（Kill Switch）");
					killSwitchBuilder.setMessage("开启方法：\n1. 打开系统设置 → 网络 → VPN\n2. 找到本应用，点齿轮图标\n3. 打开「始终开启的 VPN」\n4. 打开「拦截所有不包括 VPN 的连接」\n\n开启后：隧道意外断开时，网络会被系统切断而不是裸奔，重连后自动恢复。\n注意：开启后未连接时也无法上网（这正是保护效果）。");
					MainActionListener settingsListener = new MainActionListener(mainActivity, 1);
					killSwitchBuilder.setPositiveButton("去系统设置", settingsListener);
					killSwitchBuilder.setNegativeButton("取消", null);
					killSwitchBuilder.show();
					return true;
				} else if (itemId == R.id.action_routing) {
					String[] modes = {"全局代理（全部流量走节点）", "绕过大陆（国内网站/应用直连）"};
					// Index 1 is selected for mode "cn" and 0 otherwise, matching the order of
					// modes.
					int checkedMode = "cn".equals(Prefs.INSTANCE.getRoutingMode()) ? 1 : 0;
					MaterialAlertDialogBuilder routingBuilder = new MaterialAlertDialogBuilder(mainActivity);
					routingBuilder.setTitle("分流模式");
					MainActionListener modeListener = new MainActionListener(mainActivity, 4);
					routingBuilder.setSingleChoiceItems(modes, checkedMode, modeListener);
					routingBuilder.setNegativeButton("取消", null);
					routingBuilder.show();
					return true;
				} else if (itemId == R.id.action_appproxy) {
					Toast.makeText(mainActivity, "正在加载应用列表…", Toast.LENGTH_SHORT).show();
					// Loading the app list runs on a separate daemon thread named app-list. The
					// toast appears right away while the work continues off the UI thread.
					Thread thread = new Thread(new ActivityTask(mainActivity, 11), "app-list");
					thread.setDaemon(true);
					thread.start();
					return true;
				} else if (itemId == R.id.action_refresh) {
					mainActivity.syncAccount();
					return true;
				} else if (itemId == R.id.action_update) {
					// The update dialog and the logout below run as coroutines in the activity's
					// lifecycle scope, which cancels them when the activity is destroyed.
					BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> UpdateDialogCoroutine.updateDialogCoroutine(true, mainActivity, cont));
					return true;
				} else if (itemId == R.id.action_logout) {
					BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> MainLogoutTask.MainLogoutTask(mainActivity, cont));
					return true;
				}
			}
		}
		return handled;
	}

	public Typeface createTypeface(Context context, FontFamilyFilesResourceEntry familyResourceEntry, Resources resources, int style) {
        // Selector kind 1 tells selectBestMatch that the entries are FontFileResourceEntry
        // objects.
        FontStyleSelector selector = new FontStyleSelector(1);
        FontFileResourceEntry font = (FontFileResourceEntry) selectBestMatch(familyResourceEntry.getEntries(), style, selector);
        if (font == null) {
            return null;
        }
        int id = font.getResourceId();
        String path = font.getFileName();
        Typeface typeface = TypefaceHelper.impl.createFromResources(context, resources, id, path, style);
        if (typeface != null) {
            // Only a non-null typeface is cached, under a key built from resources, id, path and
            // style.
            String key = TypefaceHelper.createResourceUid(resources, id, path, 0, style);
            TypefaceHelper.cache.put(key, typeface);
        }
        long nativeInstance = 0;
        if (typeface != null) {
            try {
                // The typeface's native handle is read through reflection. If the field is missing
                // or inaccessible, the error is logged and the handle stays 0.
                Field declaredField = Typeface.class.getDeclaredField("native_instance");
                declaredField.setAccessible(true);
                nativeInstance = ((Number)declaredField.get(typeface)).longValue();
            } catch (NoSuchFieldException cause) {
                Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", cause);
            } catch (IllegalAccessException cause) {
                Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", cause);
            }
        }
        // A nonzero handle maps to the family entry in the map set up by the StringFormat
        // constructor, so the family can later be found from a typeface.
        if (nativeInstance != 0) {
            ((ConcurrentHashMap) this.target).put(nativeInstance, familyResourceEntry);
        }
        return typeface;
    }

    public Typeface createFromProvider(Context context, FontInfo[] fonts, int typeStyle) {
        // An empty array returns null before findBestFont would receive no candidates.
        if (fonts.length < 1) {
            return null;
        }
        final FontInfo font = this.findBestFont(typeStyle, fonts);
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(font.getUri());
            return this.createFromStream(context, inputStream);
        }
        catch (IOException ex) {
            return null;
        }
        finally {
            // The stream is closed on every path, including the IOException path, and closeQuietly
            // is given null when opening failed.
            TypefaceCompatUtil.closeQuietly(inputStream);
        }
    }

    public Typeface createFromStream(Context context, InputStream inputStream) {
        // Without a temp file there is nowhere to copy the font, so null is returned.
        final File tempFile = TypefaceCompatUtil.getTempFile(context);
        if (tempFile == null) {
            return null;
        }
        try {
            if (!TypefaceCompatUtil.copyToFile(tempFile, inputStream)) {
                return null;
            }
            return Typeface.createFromFile(tempFile.getPath());
        }
        catch (RuntimeException ex) {
            return null;
        }
        finally {
            // The temp file is deleted whether copying and loading succeeded or not. A
            // RuntimeException from loading returns null instead of propagating.
            tempFile.delete();
        }
    }

    public Typeface createFromResources(final Context context, final Resources resources, final int id, final String path, final int style) {
        final File tempFile = TypefaceCompatUtil.getTempFile(context);
        if (tempFile == null) {
            return null;
        }
        try {
            // Copies the raw resource into the temp file first, because the typeface is then
            // created from a file path.
            if (!TypefaceCompatUtil.copyToFile(tempFile, resources, id)) {
                return null;
            }
            return Typeface.createFromFile(tempFile.getPath());
        }
        catch (RuntimeException ex) {
            return null;
        }
        finally {
            tempFile.delete();
        }
    }

	@Override
	public final String toString() {
		// Only kind 11, which holds a ContentInfo, gets a custom text. Every other kind uses
		// Object's default.
		switch (this.kind) {
			case 11:
				ContentInfo contentInfo = (ContentInfo)this.target;
				return "ContentInfoCompat{" + contentInfo + "}";
			default:
				return super.toString();
		}
	}

    public FontInfo findBestFont(final int style, final FontInfo[] fonts) {
        // Selector kind 0 tells selectBestMatch that the elements are FontInfo objects.
        final FontStyleSelector selector = new FontStyleSelector(0);
        final FontInfo best = (FontInfo) selectBestMatch(fonts, style, selector);
        return best;
    }

	public final long readUnsignedInt() {
        // Masking to the low 32 bits turns the signed int into its unsigned value, so an int of -1
        // becomes 4294967295. The read advances the position by 4 bytes.
        return ((ByteBuffer) this.target).getInt() & 4294967295L;
    }

	 public final void skipBytes(int n) {
        // Moves the position forward by n bytes without reading them. A position outside 0 to the
        // limit makes Buffer.position throw IllegalArgumentException.
        final ByteBuffer buffer = (ByteBuffer)this.target;
        ((Buffer) buffer).position(buffer.position() + n);
    }

	/**
	 * The general constructor. Callers pick kind, and the methods they later call must match the
	 * type of target.
	 */
	public CompatWrapper(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	public CompatWrapper(StringFormat format) {
		this.kind = 9;
		this.target = new ConcurrentHashMap();
	}

	public CompatWrapper(View view, int kind) {
		this.kind = kind;
		// Kind 23 wraps the view's overlay. Any other kind wraps an insets controller, the modern
		// one from API 30 and the legacy one below it.
		if (kind != 23) {
			if (Build.VERSION.SDK_INT >= 30) {
				this.target = new InsetsControllerModern(view);
			} else {
				this.target = new InsetsControllerLegacy(view);
			}
		} else {
			this.target = view.getOverlay();
		}
	}

	public CompatWrapper(WindowInsetsController controller) {
		this.kind = 13;
		this.target = new InsetsControllerModern(controller);
	}

	public CompatWrapper(TextView textView) {
		this.kind = 19;
		// A null TextView is rejected with an explicit NullPointerException before the EmojiHelper
		// is made.
		if (textView != null) {
			this.target = new EmojiHelper(textView);
		} else {
			throw new NullPointerException("textView cannot be null");
		}
	}

	public CompatWrapper(Uri contentUri, ClipDescription description, Uri linkUri) {
		this.kind = 15;
		// From API 25 the API-25 content-info class is used, and below it the base class.
		if (Build.VERSION.SDK_INT >= 25) {
			this.target = new InputContentInfoApi25(contentUri, description, linkUri);
		} else {
			this.target = new InputContentInfoBase(contentUri, description, linkUri);
		}
	}

	public CompatWrapper(ByteBuffer buffer) {
		this.kind = 18;
		this.target = buffer;
		// Sets the caller's buffer to big-endian, so later reads such as readUnsignedInt decode
		// bytes in that order.
		buffer.order(ByteOrder.BIG_ENDIAN);
	}

	public CompatWrapper(ContentInfo contentInfo) {
		this.kind = 11;
		// getClass() throws NullPointerException for a null ContentInfo before it is stored.
		contentInfo.getClass();
		this.target = contentInfo;
	}

	public CompatWrapper(MaterialButtonToggleGroup toggleGroup) {
		this((Object) toggleGroup, 25);
	}

	// Selects which role this instance plays; target holds the wrapped object for that role.
	public int kind;
	/**
	 * Its runtime type depends on the constructor. A method whose cast does not match it throws
	 * ClassCastException.
	 */
	public Object target;
}
