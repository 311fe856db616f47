/*
 * Interface with no members; implementing it adds no obligations.
 */
package com.torvovex.secretplanetandroid.service

interface IFaceView {
}
