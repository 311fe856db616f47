/*
 * Holds the planet's appearance parameters and drag offset and hands them to MyPlanet each frame
 * on the GL thread. onSurfaceCreated must build the planet before onDrawFrame uses it. Touch calls
 * set the offset; after release, each frame eases it back to zero in steps of 20.
 */
package com.torvovex.secretplanetandroid.demo;

import android.content.Context;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyRenderer implements GLSurfaceView.Renderer
{

 private Context mContext;
 private MyPlanet mMyPlanet;

 public MyRenderer(Context mContext, float r, float g, float b, float mGrain, float mNumJ, float mIff,int mMaxInt)
 {
  this.mContext = mContext;
  this.r = r;
  this.g = g;
  this.b = b;
  this.mGrain = mGrain;
  this.mNumJ = mNumJ;
  this.mIff = mIff;
  this.mMaxInt=mMaxInt;
 }


 /**
  * Leaves the colour and noise parameters at zero until changeColor is called.
  */
 public MyRenderer(Context mContext) {
  this.mContext = mContext;
 }

 @Override
 public void onSurfaceCreated(GL10 gl, EGLConfig config)
 {
  GLES30.glClearColor(1, 1, 1, 1);
  mMyPlanet = new MyPlanet(mContext);
 }

 @Override
 public void onSurfaceChanged(GL10 gl, int width, int height)
 {
  GLES30.glViewport(0, 0, width, height);
 }

 @Override
 public void onDrawFrame(GL10 gl)
 {

  GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);

  if (mTouchUp){
   moveBack();
  }
  mMyPlanet.draw(r,g,b,mGrain,mNumJ,mIff,mMaxInt,mMoveX,mMoveY);
 }

 private float offsetX=20;
 private float mMoveX=0;
 private float mMoveY=0;

 private float r;
 private float g;
 private float b;
 private float mGrain;
 private float mNumJ;
 private float mIff;
 private int mMaxInt;
 public void changeColor(float r, float g, float b, float mGrain, float mNumJ, float mIff,int mMaxInt) {
  this.r = r;
  this.g = g;
  this.b = b;
  this.mGrain = mGrain;
  this.mNumJ = mNumJ;
  this.mIff = mIff;
  this.mMaxInt=mMaxInt;
 }
 private boolean mTouchUp=false;
 /**
  * Moves each axis 20 units toward zero, clamping so it never crosses it: 50 becomes 30, then 10,
  * then 0. The frame after both axes reach zero clears mTouchUp.
  */
 private void moveBack(){
  if (mMoveX==0&&mMoveY==0){
   mTouchUp=false;
   return;
  }
  if (mMoveX>0){
   mMoveX=Math.max(0,mMoveX-offsetX);
  }
  if (mMoveX<0){
   mMoveX=Math.min(0,mMoveX+offsetX);
  }
  if (mMoveY>0){
   mMoveY=Math.max(0,mMoveY-offsetX);
  }
  if (mMoveY<0){
   mMoveY=Math.min(0,mMoveY+offsetX);
  }
 }
 public void onTouchEvent(float moveX, float moveY) {
  // A new drag cancels any return in progress and replaces the offset outright.
  mTouchUp=false;
  mMoveX=moveX;
  mMoveY=moveY;
  Log.e("onTouchEvent",mMoveX+"============"+mMoveY);
 }

 public void onTouchUp() {
  mTouchUp=true;
 }
}
