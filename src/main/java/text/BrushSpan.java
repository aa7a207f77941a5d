/*
 * Character span that, on each draw-state update, applies its alpha to the paint and installs the
 * Shader held by shaderState, so text painted through it uses that shader. Implementing
 * UpdateAppearance marks it as changing appearance only, not layout.
 */
package text;

import android.graphics.Shader;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import app.compose.core.b0_2;

import c1.e_2;

import d1.i0_2;

import k0.b_2;
import k0.f0;
import k0.m1_2;

import m2.k_2;

public final class BrushSpan extends CharacterStyle implements UpdateAppearance {
	public final i0_2 brush;
	public final m1_2 sizeState;
	public final float alpha;
	public final f0 shaderState;

	public BrushSpan(i0_2 brush, float alpha) {
		this.brush = brush;
		this.alpha = alpha;
		// Initial size: a packed pair of NaN floats
		this.sizeState = b_2.j(new e_2(9205357640488583168L));
		this.shaderState = b_2.g(new b0_2(this, 20));
	}

	@Override
	public final void updateDrawState(TextPaint tp) {
		k_2.b(tp, alpha);
		// The value must be a Shader or null, and passing null to setShader clears any shader on
		// the paint.
		tp.setShader((Shader) shaderState.getValue());
	}
}
