/*
 * A DynamicGridView that reports a finger lifted over no tile to ZohoCreatorDashBoardActivity,
 * while the grid's own touch handling goes on unchanged.
 */
package com.brinerio.ioisupport

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.AdapterView
import org.askerov.dynamicgrid.DynamicGridView

/**
 * The dashboard grid. A touch on the empty space below or beside the tiles is reported to the
 * dashboard activity.
 */
class TouchyGridView(context: Context, attrs: AttributeSet?) : DynamicGridView(context, attrs) {

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // pointToPosition returns INVALID_POSITION when no child covers the point. The report is
        // sent only if the view's context is that activity.
        if (event.action == MotionEvent.ACTION_UP && pointToPosition(event.x.toInt(), event.y.toInt()) == AdapterView.INVALID_POSITION) {
            (context as? ZohoCreatorDashBoardActivity)?.touchEventEmptyOnSpaceGridView()
        }
        // Every event still reaches DynamicGridView, so dragging and item clicks keep working.
        return super.onTouchEvent(event)
    }
}
