/* Stand-in for a serial line's 7E1 framing, preloaded only in runs against stubs/plotter.py:
 * a pseudo-terminal keeps 8 data bits without parity, so tcsetattr is passed on asking for that. */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <termios.h>

int tcsetattr(int fd, int actions, const struct termios *t)
{
	static int (*real)(int, int, const struct termios *);
	struct termios pty = *t;
	if (!real)
		real = (int (*)(int, int, const struct termios *)) dlsym(RTLD_NEXT, "tcsetattr");
	pty.c_cflag = (pty.c_cflag & ~(CSIZE | PARENB)) | CS8;
	return real(fd, actions, &pty);
}
