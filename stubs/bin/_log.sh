# Stand-in helper: sourced by the device-shell stand-ins in stubs/bin; appends one line to the log.
stub_log() { printf '%s %s\n' "$(basename "$0")" "$*" >> "${STUBS_LOG:-${TMPDIR:-/tmp}/stubs-bin.log}"; }
