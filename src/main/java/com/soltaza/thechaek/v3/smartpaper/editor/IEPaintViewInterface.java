/*
 * Contract that a paint surface exposes to editing tools. It pairs screen-to-client and
 * client-to-screen conversions for Point, PointF, RectF and Rect. It also exposes the visible
 * rectangle, the backing view, several scale factors, the scroll position, the active object tool,
 * a resource context, and a hook that applies pending objects.
 */
package com.soltaza.thechaek.v3.smartpaper.editor;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.soltaza.thechaek.v3.smartpaper.editor.tool.IEObjectTool;

public interface IEPaintViewInterface
{
	abstract RectF getVisibleRect();

	abstract Point ScreenToClient(Point point);		//최종이미지좌표를 실이미지좌표로 변환
    abstract Point ClientToScreen(Point point);		//실이미지좌표를 최종이미지좌표로 변환

    abstract PointF ScreenToClient(PointF point);
    abstract PointF ClientToScreen(PointF point);

	abstract RectF ScreenToClient(RectF rect);
    abstract RectF ClientToScreen(RectF rect);

	abstract Rect ScreenToClient(Rect rect);
    abstract Rect ClientToScreen(Rect rect);

	abstract View getView();
    abstract float GetViewScale();
    abstract float GetImageScale();
	abstract float GetScale();
    abstract float GetSaveScale();
	abstract PointF getScrollPos();

    abstract IEObjectTool GetTool();

    abstract void ApplyObjects( );

    abstract Context getResContext();
}
