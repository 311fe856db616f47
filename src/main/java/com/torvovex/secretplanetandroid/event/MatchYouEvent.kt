/*
 * Wraps one required socket message entity in a single mutable property.
 */
package com.torvovex.secretplanetandroid.event

import com.torvovex.secretplanetandroid.service.SocketMessageEntity

class MatchYouEvent(var entity: SocketMessageEntity)
