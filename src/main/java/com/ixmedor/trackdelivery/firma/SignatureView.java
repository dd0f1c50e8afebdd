/*
 * Captures a handwritten signature. Each stroke is drawn onto one Path in black at a width of 5
 * and is also recorded as a flat list of Coordenadas points, which getCoordenadas exposes.
 * ACTION_DOWN starts a sub-path, MOVE and UP extend it with every batched historical point, and
 * only the area around the new segment is invalidated. On UP, (-1, -1) is appended to the list to
 * mark the end of the stroke, and the flags read through isEventActionUp and isFirmaRealizada are
 * set. reset clears both the drawing and the list.
 */
package com.ixmedor.trackdelivery.firma;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixmedor.trackdelivery.firma.brush.Coordenadas;

import java.util.ArrayList;
import java.util.List;

public class SignatureView extends View
{
	/**
	 * Cleared at the start of every touch event, so it is true only when the most recent event
	 * handled was ACTION_UP.
	 */
	private boolean boEventActionUp;
	/**
	 * Becomes true on ACTION_UP and is otherwise changed only by setFirmaRealizada; reset leaves
	 * it as it is.
	 */
	private boolean boFirmaRealizada;
	
    private static final float STROKE_WIDTH = 5f;
    private static final float HALF_STROKE_WIDTH = STROKE_WIDTH / 2;
    
    private final Paint paint = new Paint();
    private final Path path = new Path();

    private final RectF dirtyRect = new RectF();
    
    /**
     * The last point seen, which resetDirtyRect uses on the next MOVE or UP. It is updated only
     * after invalidate so that the rect spans from the old point to the new one.
     */
    private float lastTouchX;
    private float lastTouchY;
    
    private List<Coordenadas> coordenadas = new ArrayList<Coordenadas>();

    public SignatureView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        paint.setAntiAlias( true );
        paint.setColor( Color.BLACK );
        paint.setStyle( Paint.Style.STROKE );
        paint.setStrokeJoin( Paint.Join.ROUND );
        paint.setStrokeWidth( STROKE_WIDTH );
    }

    /**
     * Clears only the drawn path; the recorded coordinates and both flags stay, so use reset to
     * start a fresh signature.
     */
    public void clear()
    {
        path.reset();

        invalidate();
    }

    @Override
    protected void onDraw( Canvas canvas )
    {
        canvas.drawPath( path, paint );
    }

    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        float eventX = event.getX();
        float eventY = event.getY();
        boEventActionUp = false;
        boolean ultimoMenosUno = false;
        
        switch ( event.getAction() )
        {
	        case MotionEvent.ACTION_DOWN:
	            // moveTo opens a new sub-path so the new stroke is not joined by a line to the
	            // previous one, and nothing is invalidated yet.
	            path.moveTo( eventX, eventY );
	            lastTouchX = eventX;
	            lastTouchY = eventY;
	            
	            coordenadas.add(new Coordenadas(lastTouchX, lastTouchY));

	            return true;
	
	        case MotionEvent.ACTION_MOVE:
	        case MotionEvent.ACTION_UP:
	            resetDirtyRect( eventX, eventY );
	
	            int historySize = event.getHistorySize();
	            // MotionEvent batches the samples taken since the last event; adding each one
	            // keeps fast strokes following the finger instead of cutting straight between
	            // delivered points.
	            for ( int i = 0; i < historySize; i++ )
	            {
	                float historicalX = event.getHistoricalX( i );
	                float historicalY = event.getHistoricalY( i );
	                
	                expandDirtyRect( historicalX, historicalY );
	                
	                path.lineTo( historicalX, historicalY );
	                
	                coordenadas.add(new Coordenadas(historicalX, historicalY));
	            }
	
	            path.lineTo( eventX, eventY );
	            
	            coordenadas.add(new Coordenadas(eventX, eventY));
	            
	            if ( event.getAction() == MotionEvent.ACTION_UP ){
	            	ultimoMenosUno = true;
	            	coordenadas.add(new Coordenadas(-1f, -1f));
	            }
	            
            break;
	
	        // Other actions, such as ACTION_CANCEL, return false, so they are neither drawn nor
	        // recorded and do not touch lastTouchX or lastTouchY.
	        default:
	        	return false;
        }

        // Invalidate only the region between the previous point and the current one,
        // padded by half the stroke width so the stroke edges are redrawn too
        invalidate( (int) ( dirtyRect.left - HALF_STROKE_WIDTH ), 
        			(int) ( dirtyRect.top - HALF_STROKE_WIDTH ),
        			(int) ( dirtyRect.right + HALF_STROKE_WIDTH ), 
        			(int) ( dirtyRect.bottom + HALF_STROKE_WIDTH ) );

        lastTouchX = eventX;
        lastTouchY = eventY;
        
        coordenadas.add(new Coordenadas(lastTouchX, lastTouchY));
        
        if ( ultimoMenosUno == true ){
        	coordenadas.add(new Coordenadas(-1, -1));
        }
        
        if ( event.getAction() == MotionEvent.ACTION_UP ){
        	boEventActionUp = true;
        	// Entries were appended earlier in this same call, so this test holds on every
        	// ACTION_UP.
        	boFirmaRealizada = (coordenadas != null && coordenadas.size() > 0) ? true : false;
        }
        
        return true;
    }
    
    /**
     * Grows the rect to include a historical point. The else-if is enough because resetDirtyRect
     * leaves left no greater than right and top no greater than bottom.
     */
    private void expandDirtyRect( float historicalX, float historicalY )
    {
        if ( historicalX < dirtyRect.left )
        {
            dirtyRect.left = historicalX;
        }
        else if ( historicalX > dirtyRect.right )
        {
            dirtyRect.right = historicalX;
        }

        if ( historicalY < dirtyRect.top )
        {
            dirtyRect.top = historicalY;
        }
        else if ( historicalY > dirtyRect.bottom )
        {
            dirtyRect.bottom = historicalY;
        }
    }
    
    /**
     * Spans from the previous point to the current one. For example, last (10, 20) and event (30,
     * 5) give left 10, right 30, top 5 and bottom 20. After the padding of 2.5 and int truncation,
     * the region invalidated is (7, 2, 32, 22).
     */
    private void resetDirtyRect( float eventX, float eventY )
    {
        dirtyRect.left = Math.min( lastTouchX, eventX );
        dirtyRect.right = Math.max( lastTouchX, eventX );
        dirtyRect.top = Math.min( lastTouchY, eventY );
        dirtyRect.bottom = Math.max( lastTouchY, eventY );
    }

    public void reset(){
		this.coordenadas = new ArrayList<Coordenadas>();
		this.clear();
	}
    
	/**
	 * Returns the live list, not a copy; reset installs a new list, so a reference taken before
	 * reset no longer receives points.
	 */
	public List<Coordenadas> getCoordenadas() {
		return coordenadas;
	}

	public boolean isEventActionUp() {
		return boEventActionUp;
	}

	public boolean isFirmaRealizada() {
		return boFirmaRealizada;
	}

	public void setFirmaRealizada(boolean boFirmaRealizada) {
		this.boFirmaRealizada = boFirmaRealizada;
	}
	
}
