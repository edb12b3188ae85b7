package app.mode22;

import static com.huawei.camera2.api.uiservice.UiServiceInterface.ImmersionMode.EV;
import static com.huawei.camera2.api.uiservice.UiServiceInterface.ImmersionMode.HORIZONTAL_BAR;
import static com.huawei.camera2.api.uiservice.UiServiceInterface.ImmersionMode.PRO_MENU_BAR;
import static com.huawei.camera2.api.uiservice.UiServiceInterface.ImmersionMode.PRO_MENU_MF_BAR;
import static com.huawei.camera2.api.uiservice.UiServiceInterface.ImmersionMode.ZOOM;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import app.callback.ViewActionRunnable;
import app.camera.halffold.ActionRunnable;
import app.ui.container.TabContainer;

import com.huawei.camera.R;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiServiceInterface.ImmersionMode;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiLayoutManager;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.emuicust.MetaBallLayout;
import com.huawei.emuicust.SideCaptureButtonLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Handler responsible for processing UI immersion mode change messages,
 * managing container visibility across transitions between immersion modes.
 *
 * <p>This class coordinates the hiding and showing of UI containers when
 * immersion mode state changes.</p>
 *
 * <p>Key responsibilities:</p>
 * <ul>
 *   <li>Process immersion mode change messages</li>
 *   <li>Hide/show UI containers based on current mode</li>
 *   <li>Track whether an immersion mode is currently active</li>
 *   <li>Handle special cases for EV and ZOOM modes</li>
 * </ul>
 *
 * @see UiServiceInterface.ImmersionMode
 */
public final class ImmersionModeHandler extends Handler {
    /**
     * Map defining which containers should be hidden for each immersion mode.
     * Each mode has a specific set of containers to hide during that mode.
     */
    private HashMap modeLocations = new HashMap(5);
    
    /** Current immersion mode being processed */
    private ImmersionMode currentMode;
    
    /** Context used to look up the more button */
    private Context context;
    
    /** Reference to UI service implementation for container operations */
    private UiServiceImpl uiService;
    
    /** Flag indicating whether an immersion mode is currently active */
    private boolean transitioning = false;

    /**
     * Get the current immersion mode that is being processed.
     * @return The current ImmersionMode, or null if no mode is active
     */
    public final ImmersionMode getCurrentMode() {
        // Non-null only between a handled start message and its matching end message.
        return currentMode;
    }

    /**
     * Initializes the handler with the required context and mode configurations.
     *
     * <p>This constructor sets up the container visibility mapping for each
     * immersion mode, defining which UI containers should be hidden during
     * that mode.</p>
     *
     * @param looper The looper for this handler's message queue
     * @param uiService The UI service implementation instance
     * @param context The context
     */
    public ImmersionModeHandler(Looper looper, UiServiceImpl uiService, Context context) {
        super(looper);
        this.uiService = uiService;
        this.context = context;
        
        // Initialize base list of UI locations to hide for most immersion modes
        ArrayList uiLocations = new ArrayList(5);
        uiLocations.add(Location.ZOOM_BAR);           // Zoom adjustment bar
        uiLocations.add(Location.FOOTER_BAR);        // Bottom footer area
        uiLocations.add(Location.TIP_AREA);          // Information tips area
        uiLocations.add(Location.TAB_BAR);           // Tab navigation bar
        uiLocations.add(Location.INDICATOR_BAR);     // Status indicator bar
        uiLocations.add(Location.BLACK_WHITE_MENU); // Black and white mode menu
        uiLocations.add(Location.BEAUTY_PORTRAIT_TABS);  // Beauty portrait tabs
        uiLocations.add(Location.BEAUTY_PORTRAIT_EFFECT_BAR); // Beauty effect bar
        uiLocations.add(Location.MODE_TAB_BAR);      // Mode tab bar
        uiLocations.add(Location.TREASURE_BOX_AREA);
        uiLocations.add(Location.LANDSCAPE_BOX_AREA);
        // putIfAbsent on a freshly built map behaves like put here; each mode key is inserted
        // exactly once.
        modeLocations.putIfAbsent(HORIZONTAL_BAR, uiLocations);

        // EV mode: base containers plus the effect bar
        ArrayList evUiLocations = new ArrayList(uiLocations.size() + 1);
        // Each mode gets its own copy, so adding to one list leaves the base HORIZONTAL_BAR list
        // unchanged.
        evUiLocations.addAll(uiLocations);
        evUiLocations.add(Location.EFFECT_BAR);         // Effect selection bar
        modeLocations.putIfAbsent(EV, evUiLocations);

        // PRO menu bar mode: base containers plus the PRO bottom menu bar
        ArrayList menuUiLocations = new ArrayList(uiLocations.size() + 1);
        menuUiLocations.addAll(uiLocations);
        menuUiLocations.add(Location.PRO_MEMU_BOTTOM_BAR);   // PRO mode bottom menu bar
        modeLocations.putIfAbsent(PRO_MENU_BAR, menuUiLocations);

        // PRO menu MF bar mode: PRO menu bar containers plus the PRO middle menu bar
        ArrayList menuMfUiLocations = new ArrayList(menuUiLocations.size() + 1);
        // Built from menuUiLocations, so the MF mode hides everything PRO_MENU_BAR hides plus the
        // middle bar.
        menuMfUiLocations.addAll(menuUiLocations);
        menuMfUiLocations.add(Location.PRO_MENU_MID_BAR);    // PRO mode middle menu bar
        modeLocations.putIfAbsent(PRO_MENU_MF_BAR, menuMfUiLocations);

        // ZOOM mode: keeps the zoom bar visible, hides the effect bar and PRO menu bars
        ArrayList zoomUiLocation = new ArrayList(10);
        zoomUiLocation.addAll(uiLocations); // Start with base containers to hide
        zoomUiLocation.add(Location.EFFECT_BAR);         // Add effect bar to hide list
        // remove(Object) drops the first matching entry; the zoom bar appears once in the base
        // list, so ZOOM leaves it shown.
        zoomUiLocation.remove(Location.ZOOM_BAR);        // Remove zoom bar from hide list (to show it)
        zoomUiLocation.add(Location.PRO_MEMU_BOTTOM_BAR); // Hide PRO mode bottom menu
        zoomUiLocation.add(Location.PRO_MENU_MID_BAR);    // Hide PRO mode middle menu
        modeLocations.putIfAbsent(ZOOM, zoomUiLocation);
    }

    /**
     * Processes immersion mode change messages and manages container visibility.
     *
     * <p>This method handles two types of messages:</p>
     * <ol>
     *   <li><b>Mode start (what=0)</b>: Hides the containers configured for the target mode</li>
     *   <li><b>Mode end (what=1)</b>: Shows the containers again if the message carries the
     *       currently active mode</li>
     * </ol>
     *
     * <p>It also sets the alpha of the more button and of the tab bar container.</p>
     *
     * @param msg The message containing the ImmersionMode and its state
     */
    @Override
    public final void handleMessage(Message msg) {
        Object currentObj = msg.obj;
        // Messages without an ImmersionMode payload are ignored, so they never change
        // transitioning or currentMode.
        if (!(currentObj instanceof ImmersionMode)) {
            return;
        }
        ImmersionMode mode = (ImmersionMode) currentObj;
        UiLayoutManager uiLayoutManager = uiService.getUiLayoutManager();
        Container tabContainer = uiLayoutManager.getContainer(Location.TAB_BAR);
        View moreButton = null;
        Context context = this.context;
        if (context instanceof Activity) {
            moreButton = ((Activity) context).findViewById(R.id.more_button);
        }

        // Handle mode = start (message what = 0)
        if (msg.what == 0 && !transitioning) {
            // A mode with no entry hides no containers and leaves the preview untouched, but still
            // becomes the active mode below.
            List list = (List) modeLocations.get(mode);

            if (list != null) {
                Iterator iterator = list.iterator();

                Object last;
                Location location;
                while (iterator.hasNext()) {
                    last = iterator.next();
                    location = (Location) last;
                    uiService.hideContainer(location, mode.name());
                }

                // EV hides the preview area, ZOOM only refreshes it, and the other modes make the
                // preview invisible.
                if (mode == EV) {
                    uiService.getUiLayoutManager().hidePreviewArea();
                } else if (mode == ZOOM) {
                    uiService.getUiLayoutManager().refreshPreviewArea();
                } else {
                    uiService.getUiLayoutManager().setPreviewVisible(false);
                }
            }

            if (tabContainer instanceof TabContainer) {
                ((TabContainer) tabContainer).setExternalViewAlpha(0.0F);
            }

            if (moreButton != null) {
                moreButton.setAlpha(0.0F);
            }

            // Set after hiding, so the end branch can only match this mode; currentMode is
            // compared by identity below.
            transitioning = true;
            currentMode = mode;
            AppUtil.runOnUiThread(new ActionRunnable(this, 25));

        } else if (transitioning && msg.what == 1 && currentMode == msg.obj) {
            // Handle mode = end for the active mode (message what = 1)
            List locations = (List) modeLocations.get(mode);
            // Posted to the UI thread, so it runs after this message finishes rather than at this
            // point.
            AppUtil.runOnUiThread(new ViewActionRunnable(this, 24));

            if (locations != null) {
                Iterator locationIterator = locations.iterator();

                while (locationIterator.hasNext()) {
                    Object next = locationIterator.next();
                    Location location = (Location) next;
                    // Shows the same locations that the start branch hid, passing the mode name as
                    // the same second argument.
                    uiService.showContainer(location, mode.name());
                }

                uiService.getUiLayoutManager().resumePreviewArea();
            }

            if (moreButton != null) {
                moreButton.setAlpha(1.0F);
            }

            if (tabContainer instanceof TabContainer) {
                ((TabContainer) tabContainer).setExternalViewAlpha(1.0F);
            }

            // Cleared last, so the next start message is accepted only after all views are
            // restored.
            transitioning = false;
            currentMode = null;
        } else {
            Log.pass();
        }
    }

    /**
     * Hides the movable capture button.
     *
     * @param handler The ImmersionModeHandler instance containing the UI service reference
     */
    public static void hideMoveCaptureButton(ImmersionModeHandler handler) {
        final UiServiceImpl uiSrv = handler.uiService;
        // The cast fails with ClassCastException if getMoveCaptureButton returns a non-ViewGroup;
        // a null result passes through and no branch runs.
        ViewGroup view = uiSrv.getMoveCaptureButton();

        if(view instanceof MetaBallLayout) {
            ((MetaBallLayout)view).setVisibility(View.GONE);
        } else if(view instanceof  SideCaptureButtonLayout) {
            ((SideCaptureButtonLayout)view).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the movable capture button again.
     *
     * @param handler The ImmersionModeHandler instance containing the UI service reference
     */
    public static void showMoveCaptureButton(ImmersionModeHandler handler) {
        final UiServiceImpl uiSrv = handler.uiService;
        ViewGroup view = uiSrv.getMoveCaptureButton();

        // The meta-ball layout is shown through showIfAllowed, which may keep it hidden, while the
        // side layout is always made visible.
        if(view instanceof MetaBallLayout) {
            ((MetaBallLayout)view).showIfAllowed();
        } else if(view instanceof  SideCaptureButtonLayout) {
            ((SideCaptureButtonLayout)view).setVisibility(View.VISIBLE);
        }
    }
}
