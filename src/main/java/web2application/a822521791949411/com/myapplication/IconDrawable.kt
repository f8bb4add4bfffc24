/*
 * Draws one text string centered in the drawable's bounds, using a typeface loaded from the app's
 * assets. Each draw call sizes the text paint from the current bounds, so the text scales with the
 * bounds the host sets.
 */
package web2application.a822521791949411.com.myapplication

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable

class IconDrawable(context: Context, string: String, color: Int = Color.WHITE,
                   isSolid:Boolean = false,isBrands:Boolean = false) : ShapeDrawable() {

    private val textPaint: Paint = Paint()
    private var text: String = string
    private var height: Int = -1
    private var width: Int = -1
    private var fontSize: Int = -1
    private val context: Context = context

    init {
        textPaint.isAntiAlias = true
        textPaint.isFakeBoldText = false
        textPaint.style = Paint.Style.FILL
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.typeface = Typeface.createFromAsset(context.assets, "fonts/fa_regular.ttf")
        textPaint.color = color
        if (isSolid) {
            textPaint.typeface = Typeface.createFromAsset(context.assets, "fonts/fa_solid.ttf")
        }
        // Brands is applied after solid, so if both flags are true the brands typeface is used.
        if (isBrands) {
            textPaint.typeface = Typeface.createFromAsset(context.assets, "fonts/fa_brands.ttf")
        }
        // The inherited shape paint is transparent, so super.draw leaves nothing visible under the
        // text.
        paint.color = Color.TRANSPARENT
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val saveCount = canvas.save()
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())

        val width = if (this.width < 0) bounds.width() else this.width
        val height = if (this.height < 0) bounds.height() else this.height
        // Negative fields fall back to the bounds, so 48x32 bounds give a text size of 32.
        val fontSize = if (this.fontSize < 0) Math.min(width, height) else this.fontSize
        textPaint.textSize = fontSize.toFloat()

        // Shift the baseline so the glyph is vertically centered
        canvas.drawText(text, (width / 2).toFloat(), height / 2 - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint)
        // Restoring undoes the translate, so later drawing on this canvas is not offset.
        canvas.restoreToCount(saveCount)
    }

    override fun setAlpha(alpha: Int) {
        textPaint.alpha = alpha
    }

    override fun setColorFilter(cf: ColorFilter?) {
        textPaint.colorFilter = cf
    }

    /**
     * Returns -1 while width is unset, which Drawable treats as no intrinsic size.
     */
    override fun getIntrinsicWidth(): Int {
        return width
    }

    override fun getIntrinsicHeight(): Int {
        return height
    }
}
