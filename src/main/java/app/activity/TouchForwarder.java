/*
 * Touch listener that passes each event, with its stored controller, to the static
 * ThumbnailController2.onThumbnailTouch.
 */
package app.activity;

import android.view.MotionEvent;
import android.view.View;

public final class TouchForwarder implements android.view.View.OnTouchListener {
public final ThumbnailController2 handler;
public TouchForwarder(ThumbnailController2 h){this.handler=h;}
@Override 
public boolean onTouch(View view, MotionEvent motionEvent) 
{ThumbnailController2.onThumbnailTouch(handler, view, motionEvent);
// Returning false leaves the event unconsumed, so the view's own touch handling still runs.
return false;}}
