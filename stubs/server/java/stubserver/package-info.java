/**
 * Stand-in for the app's servers (flight, CMS, member, parking, push, chatbot and the map SDK's):
 * a small HTTP server on this machine, started by scripts/start.sh or in-process by tests.
 */
package stubserver;
