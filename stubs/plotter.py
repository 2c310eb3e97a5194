#!/usr/bin/env python3
"""Stand-in for the ARITMA 0512 pen plotter, a device these machines lack.

Opens a pseudo-terminal and prints the path of its port as its first line. Each ESC . B
is answered with the bytes free in its buffer, in digits, then a carriage return. Every
other byte goes into the buffer, which empties at a steady rate as if plotting, and each
HPGL line received is printed.
Usage: python3 stubs/plotter.py [buffer bytes, default 1024] [bytes plotted a second, default 100]
"""
import os
import pty
import select
import sys
import time
import tty

QUERY = b"\x1b.B"
size = int(sys.argv[1]) if len(sys.argv) > 1 else 1024
rate = float(sys.argv[2]) if len(sys.argv) > 2 else 100.0

master, slave = pty.openpty()
tty.setraw(slave)
print(os.ttyname(slave), flush=True)

used = 0.0
last = time.monotonic()
pending = b""
line = b""
while True:
    readable = select.select([master], [], [], 0.1)[0]
    now = time.monotonic()
    used = max(0.0, used - rate * (now - last))
    last = now
    if not readable:
        continue
    pending += os.read(master, 1024)
    while pending:
        if pending.startswith(QUERY):
            pending = pending[len(QUERY):]
            os.write(master, b"%d\r" % (size - int(used + 0.999)))
        elif QUERY.startswith(pending):
            break
        else:
            byte, pending = pending[:1], pending[1:]
            used += 1
            if byte == b"\n":
                if line.strip():
                    print(line.strip().decode("ascii", "replace"), flush=True)
                line = b""
            else:
                line += byte
