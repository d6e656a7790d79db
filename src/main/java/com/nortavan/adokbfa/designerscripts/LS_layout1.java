/*
 * Lays out two buttons for a given screen size. After scaling every view at rate 0.3, each button
 * becomes a square 20% of the width, horizontally centred, with its centre placed at 20%
 * (showadvbtn) or 50% (btncrash) of the height.
 */
package com.nortavan.adokbfa.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_layout1{
public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) {
LayoutBuilder.setScaleRate(0.3);
LayoutBuilder.scaleAll(views);
views.get("showadvbtn").vw.setWidth((int) (0.2*width));
views.get("showadvbtn").vw.setHeight((int) (0.2*width));
// Centring subtracts half the new size. For a 1000×2000 screen: size 200, left 400, top 400 − 100
// = 300.
views.get("showadvbtn").vw.setLeft((int) (0.5*width-views.get("showadvbtn").vw.getWidth()/2));
views.get("showadvbtn").vw.setTop((int) (0.2*height-views.get("showadvbtn").vw.getHeight()/2));
views.get("btncrash").vw.setWidth((int) (0.2*width));
views.get("btncrash").vw.setHeight((int) (0.2*width));
views.get("btncrash").vw.setLeft((int) (0.5*width-views.get("btncrash").vw.getWidth()/2));
views.get("btncrash").vw.setTop((int) (0.5*height-views.get("btncrash").vw.getHeight()/2));
}
}
