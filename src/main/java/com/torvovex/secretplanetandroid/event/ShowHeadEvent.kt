/*
 * Wraps one required socket message entity in a mutable property, and it has no default.
 */
package com.torvovex.secretplanetandroid.event

import com.torvovex.secretplanetandroid.service.SocketMessageEntity

class ShowHeadEvent(var entity: SocketMessageEntity)
