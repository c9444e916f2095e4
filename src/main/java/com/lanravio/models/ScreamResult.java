package com.lanravio.models;

/** Result of uploading a scream's loudness; the reply is not parsed yet, so it has no fields. */
public class ScreamResult {
}
