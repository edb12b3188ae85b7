package com.huawei.camera2.api.uicontroller;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <b>Description:</b><br/>
 *     UI controller tool class
 */

public class UiControllerUtil {

    /**
     * default list size, reduce expansion
     */
    private static final int DEFAULT_LIST_SIZE = 10;

    /**
     * default map size, reduce expansion
     */
    private static final int DEFAULT_MAP_SIZE = 10;

    private UiControllerUtil() {
    }

    /**
     * add UiElement List to Location-UiElementList Map
     *
     * @param targetMap target UiElementsMap
     * @param elementList UiElement List to be added
     */
    public static void addUiElementListToMap(@NonNull Map<Location, List<UiElement>> targetMap,
            List<UiElement> elementList) {
        // A null or empty list leaves the map unchanged.
        if (elementList == null || elementList.size() <= 0) {
            return;
        }

        for (UiElement targetElement : elementList) {
            List<UiElement> targetList = targetMap.get(targetElement.getLocation());
            if (targetList == null) {
                // Each location gets its own list the first time it shows up; elements keep the
                // order they came in.
                targetList = new LinkedList<UiElement>();
                targetMap.put(targetElement.getLocation(), targetList);
            }
            targetList.add(targetElement);
        }
    }

    /**
     * get Views from UiElements
     *
     * @param targetUiElements UiElement List
     * @return Views from UiElement List
     */
    public static List<View> getViewsFromUiElements(List<UiElement> targetUiElements) {
        // Always returns a new list, never null; elements with no view are left out.
        List<View> views = new ArrayList<View>(DEFAULT_LIST_SIZE);
        if (targetUiElements == null || targetUiElements.size() <= 0) {
            return views;
        }

        for (UiElement targetUiElement : targetUiElements) {
            View targetView = targetUiElement.getView();
            if (targetView != null) {
                views.add(targetView);
            }
        }
        return views;
    }

    /**
     * remove UiElement List from Location-UiElementList Map
     *
     * @param targetMap target UiElementMap
     * @param elementList UiElement List to be removed
     */
    public static void removeUiElementListFromMap(@NonNull Map<Location, List<UiElement>> targetMap,
            List<UiElement> elementList) {
        // A null or empty list leaves the map unchanged.
        if (elementList == null || elementList.size() <= 0) {
            return;
        }

        for (UiElement targetElement : elementList) {
            List<UiElement> targetList = targetMap.get(targetElement.getLocation());
            // Stops at the first element whose location has no list, so the elements after it are
            // not removed.
            if (targetList == null) {
                return;
            }
            boolean removed = targetList.remove(targetElement);

            // When no equal element is there, an element that wraps the very same view is removed.
            // Only one such element goes.
            if (!removed) {
                for (UiElement element : targetList) {
                    if (element.getView() != null
                            && targetElement.getView() != null
                            && element.getView() == targetElement.getView()) {
                        targetList.remove(element);
                        break;
                    }
                }
            }
        }
    }

    /**
     * UiElement List to Elements with same location to be put into one UiElement List, all of them to be put into a Map
     * group by location
     *
     * @param targetUiElements UiElement List
     * @return location-UiElement List Map
     */
    public static Map<Location, List<UiElement>> uiElementListToMap(List<UiElement> targetUiElements) {
        // LinkedHashMap keeps the locations in the order they first appear in the input.
        Map<Location, List<UiElement>> map = new LinkedHashMap<Location, List<UiElement>>(DEFAULT_MAP_SIZE);
        if (targetUiElements == null || targetUiElements.size() <= 0) {
            return map;
        }

        for (UiElement targetUiElement : targetUiElements) {
            List<UiElement> elementList = map.get(targetUiElement.getLocation());
            if (elementList == null) {
                elementList = new LinkedList<>();
                map.put(targetUiElement.getLocation(), elementList);
            }
            elementList.add(targetUiElement);
        }
        return map;
    }
}
