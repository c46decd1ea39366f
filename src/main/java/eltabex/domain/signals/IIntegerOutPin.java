package eltabex.domain.signals;

/** An output pin whose signal is a whole number (as a count of active inputs). */
public interface IIntegerOutPin extends IOutPin {
}
