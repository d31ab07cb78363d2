/*
 * Six feed kinds as enum constants, kept apart from Feed's TYPE strings.
 */
package com.dranovio.attendee.models;

public enum FeedType {
   TWITTER, INSTAGRAM, FACEBOOK, LINKEDIN, RSSFEED, YOUTUBE
}
